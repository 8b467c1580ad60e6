/*
 * Tabbed workouts screen whose page callbacks either start other screens or run background
 * processes. Removals are deferred: showUndoDeleteSnackbar stores a deletion Runnable in
 * pendingDelete and shows an undo snackbar. The deletion runs when that snackbar is dismissed
 * without undo, when another removal replaces it, or when the activity pauses. pendingDelete and
 * undoRequested are shared by these three paths, and each path resets them afterwards.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.ObservingLoader;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.process.CreateWorkoutInstanceForTracking;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceRunnable;
import com.dralerex.android.data.process.DeleteWorkoutInstancesFromChoice;
import com.dralerex.android.data.process.ScheduleWorkoutRunnable;
import com.dralerex.android.ui.fragments.ScheduledWorkoutsFragment;
import com.dralerex.android.ui.fragments.AllWorkoutsListener;
import com.dralerex.android.ui.fragments.ScheduledWorkoutsCallbacks;
import com.dralerex.android.ui.views.WorkoutInstanceItem;
import com.dralerex.android.ui.views.WorkoutItem;
import com.dralerex.android.ui.widget.CustomViewPager;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListenerAdapter;

public class WorkoutsActivity extends BaseTabActivity implements View.OnClickListener,
		ScheduleWorkoutRunnable.ScheduleListener,
		AllWorkoutsListener, ScheduledWorkoutsCallbacks {

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, WorkoutsActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this activity forward instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	@Override
	protected final String getScreenName() {
		ObservingLoader contentFragment = (ObservingLoader) getContentFragment();

		return contentFragment != null ? contentFragment.createIntentFilter() : "Scheduled Workouts";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed so the tabbed pager can restore its state after recreation.
		setupTabbedPager(getText(R.string.workout_title), new MainPagerAdapter(this, getSupportFragmentManager()), savedInstanceState);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setElevation(0f);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing runs any waiting deletion at once, so leaving the screen ends the undo window.
		if (pendingDelete != null) {
			DataProcessor.runProcess(pendingDelete);
			pendingDelete = null;
		}

		undoRequested = false;
	}

	@Override
	protected final void setupActionBar(boolean isBackEnabled) {
		super.setupActionBar(isBackEnabled);
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setElevation(getResources().getDimension(R.dimen.elevation_4));
	}

	@Override
	public final void scheduleWorkout(int workoutId) {
		startActivity(WorkoutDetailsActivity.newShowSchedulerIntent(this, workoutId));
	}

	@Override
	public final void trackWorkout(int startDate, int workoutId) {
		new CreateWorkoutInstanceForTracking(WorkoutsActivity.this, startDate, workoutId).execute();
	}

	@Override
	public final void onTrackWorkout(WorkoutInstanceItem item) {
		startActivity(TrackingWorkoutActivity.createIntent(this, item.workoutInstance.localId.intValue()));
	}

	@Override
	public final void onOpenWorkout(WorkoutInstanceItem item) {
		WorkoutInstance workoutInstance = item.workoutInstance;
		// Completed instances open the performance review; any other instance opens its day screen
		// with the scheduler flag false.
		if (workoutInstance.completed) {
			startActivity(PerformanceReviewActivity.createIntent(getApplicationContext(), workoutInstance.localId));
		} else {
			startActivity(ScheduleDayWorkoutActivity.createIntentWithScheduler(getApplicationContext(), workoutInstance.localId, false));
		}
	}

	@Override
	public final void createWorkout() {
		startActivity(WorkoutCreateActivity.createIntent(this));
	}

	@Override
	public final void onRemoveSchedule(WorkoutInstanceItem workoutInstanceItem) {
		new StringBuilder("onRemoveSchedule workoutInstance = ").append(workoutInstanceItem.workoutInstance.toFullString());

		// Choice 1 picks the "schedule deleted" message; onRemoveFromToday passes 0, which picks
		// "workout removed". Both are at least 0, so both build DeleteWorkoutInstancesFromChoice.
		showUndoDeleteSnackbar(workoutInstanceItem.workoutInstance.localId, 1);
	}

	@Override
	public final void onRemoveFromToday(WorkoutInstanceItem workoutInstanceItem) {
		new StringBuilder("onRemoveOneShot workoutInstance = ").append(workoutInstanceItem.workoutInstance.toFullString());

		showUndoDeleteSnackbar(workoutInstanceItem.workoutInstance.localId, 0);
	}

	@Override
	public final void onReschedule(WorkoutInstanceItem workoutInstanceItem) {
		new StringBuilder("onReschedule workoutInstance = ").append(workoutInstanceItem.workoutInstance.toFullString());

		startActivity(ScheduleDayWorkoutActivity.createIntentWithScheduler(this, workoutInstanceItem.workoutInstance.localId, true));
	}

	@Override
	public final void addToToday(WorkoutItem item) {
		new StringBuilder("onAddToToday workout = ").append(item.workout.toFullString());

		// Passes a null schedule with today's date, and this activity as the listener, so
		// onScheduleUpdated shows the confirmation snackbar.
		DataProcessor.runProcess(new ScheduleWorkoutRunnable(null, this.getApplicationContext(), item.workout.localId.intValue(), DateHelper.today(), this));
	}

	@Override
	public final void addToTomorrow(WorkoutItem item) {
		new StringBuilder("onAddToTomorrow workout = ").append(item.workout.toFullString());

		DataProcessor.runProcess(new ScheduleWorkoutRunnable(null, this.getApplicationContext(), item.workout.localId.intValue(), DateHelper.tomorrow(), this));
	}

	@Override
	public final void createSchedule(WorkoutItem item) {
		new StringBuilder("onCreateSchedule workout = ").append(item.workout.toFullString());

		startActivity(WorkoutDetailsActivity.newShowSchedulerIntent(this, item.workout.localId));
	}

	@Override
	public final void openWorkout(int workoutId) {

		startActivity(WorkoutDetailsActivity.newIntent(this, workoutId));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScheduleUpdated(Schedule schedule, final WorkoutInstance workoutInstance) {
		// The snackbar code is posted to the UI thread, whichever thread the scheduling process
		// reports from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Snackbar snackbar = Snackbar.with(getApplicationContext()).text(R.string.workout_scheduled).actionLabel(R.string.view);
				snackbar.duration(SnackbarDuration.LENGTH_LONG);
				snackbar.actionListener(new ActionClickListener() {
					@Override
					public final void onActionClicked(Snackbar bar) {
						// workoutInstance is declared final so this listener can use it when the
						// action is clicked later.
						startActivity(ScheduleDayWorkoutActivity.createIntent(WorkoutsActivity.this, workoutInstance.localId));
					}
				});
				SnackbarManager.show(snackbar, WorkoutsActivity.this);
			}
		});
	}

	private void showUndoDeleteSnackbar(Integer id, final int deleteChoice) {
		// Any earlier deletion still waiting runs before it is replaced, so at most one deletion
		// waits at a time. For example, removing A and then B runs A's deletion immediately, while
		// B's waits for its own snackbar.
		if (pendingDelete != null) {
			DataProcessor.runProcess(pendingDelete);
			pendingDelete = null;
		}

		// Both callers pass 0 or 1, so they take this branch; DeleteWorkoutInstanceRunnable is
		// used only for a negative choice.
		boolean isScheduleDeleteRequest = deleteChoice >= 0;
		if (isScheduleDeleteRequest) {
			pendingDelete = new DeleteWorkoutInstancesFromChoice(getApplicationContext(), deleteChoice, id);
		} else {
			pendingDelete = new DeleteWorkoutInstanceRunnable(getApplicationContext(), id);
		}

		int messageId = deleteChoice == 1 ? R.string.schedule_deleted : R.string.workout_removed;
		Snackbar snackbar = Snackbar.with(getApplicationContext()).text(messageId).actionLabel(R.string.undo);
		snackbar.duration(SnackbarDuration.LENGTH_LONG);
		snackbar.actionListener(new ActionClickListener() {
			@Override
			public final void onActionClicked(Snackbar bar) {
				// Set before the snackbar is dismissed, so onDismissed sees it and skips the
				// deletion.
				undoRequested = true;

				CustomViewPager pager = viewPager;
				// Removals come from the scheduled page (page 0). Restarting its loader brings the
				// hidden item back into the list.
				ScheduledWorkoutsFragment scheduledFragment = (ScheduledWorkoutsFragment) pagerAdapter.instantiateItem(pager, 0);
				if (scheduledFragment != null) {
					// Resetting previousPosition and scrolling to the top before the reload makes
					// the restored item visible again from the top of the list.
					scheduledFragment.previousPosition = -1;
					scheduledFragment.gridView.setSelection(0);
					scheduledFragment.getLoaderManager().restartLoader(0, scheduledFragment.getArguments(), scheduledFragment.loaderCallbacks);
				}
			}
		});
		snackbar.eventListener(new EventListenerAdapter() {
			@Override
			public final void onDismissed(Snackbar bar) {
				// Perform deletions if an undo was not immediately requested.
				if (!undoRequested && pendingDelete != null) {
					DataProcessor.runProcess(pendingDelete);
				}

				// Both are cleared whether or not the deletion ran, so the next snackbar starts
				// with no pending work and no undo flag.
				pendingDelete = null;
				undoRequested = false;
			}
		});
		SnackbarManager.show(snackbar, this);
	}

	/**
	 * True only between an undo click and the next dismissal or pause.
	 */
	boolean undoRequested;
	/**
	 * The deferred deletion for the snackbar that is currently shown, or null once it has run or
	 * been dropped.
	 */
	Runnable pendingDelete;

}
