/*
 * Main schedule screen: a tabbed pager of schedule pages whose fragments call back here to open
 * workouts, reviews, exercise pickers and creation screens. On first creation it decides whether
 * to force the sign-in screen, which onStart opens with request 0, and after that screen closes it
 * reloads the day being shown. Removing a workout instance is deferred. The delete runnable waits
 * in pendingDeleteRunnable while an undo snackbar shows. It runs when the snackbar is dismissed
 * without undo, when another removal starts, or when the activity pauses. undoRequested carries
 * the undo tap from the action listener to the dismiss listener.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceRunnable;
import com.dralerex.android.data.process.DeleteWorkoutInstancesFromChoice;
import com.dralerex.android.superbus.SyncOldSetsCommand;
import com.dralerex.android.ui.adapters.SchedulePagerAdapter;
import com.dralerex.android.ui.fragments.DeleteMethodListener;
import com.dralerex.android.ui.fragments.UnscheduleOptionsFragment;
import com.dralerex.android.ui.fragments.WorkoutDayCallbacks;
import com.dralerex.android.ui.fragments.WorkoutDayFragment;
import com.dralerex.android.ui.fragments.WorkoutInstanceListener;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

public class ScheduleActivity extends BaseTabActivity implements
		View.OnClickListener, DeleteMethodListener, WorkoutInstanceListener, WorkoutDayCallbacks
{

	/**
	 * Set in onCreate and used once in onStart, so the sign-in screen opens a single time.
	 */
	private boolean		needsLogin;
	/**
	 * At most one removal waits here, and null means nothing is pending.
	 */
	Runnable			pendingDeleteRunnable;
	/**
	 * Reset after every dismiss and on pause, so an undo never carries over to the next removal.
	 */
	boolean				undoRequested;

	public static Intent createIntent(Context context)
	{
		final Intent intent = new Intent(context, ScheduleActivity.class);
		// CLEAR_TOP returns to an existing schedule screen and closes the screens opened above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupTabbedPager(getString(R.string.schedule),
				new SchedulePagerAdapter(this, getSupportFragmentManager()), savedInstanceState);
		// Keeps three pages on each side of the current one alive while swiping.
		viewPager.setOffscreenPageLimit(3);

		if (savedInstanceState == null)
		{
			final AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
			final boolean pendingLogin = prefs.isLoggedIn();

			//Do we need to login the person (force it)?
			if ((prefs.preferences.getBoolean("first_run", true) || !prefs.isSyncEnabled())
					&& !pendingLogin)
			{
				needsLogin = true;
			}

			// Old sets are resynced once for a signed-in user. The flag defaults to true and is
			// cleared below whether or not the resync was submitted.
			if (pendingLogin && prefs.preferences.getBoolean("RESYNC_SETS", true))
            {
                co.touchlab.android.superbus.BusHelper.submitCommandAsync(getApplicationContext(), new SyncOldSetsCommand());
            }

			prefs.putBoolean("RESYNC_SETS", false);
			trackScreen("Tracking");
			trackScreen(SchedulePagerAdapter.getPageName(0));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The flag is cleared before launching, so a later onStart does not open sign-in again.
		if (needsLogin)
		{
			needsLogin = false;
			startActivityForResult(LoginActivity.createIntent(this, false), 0);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Leaving the screen commits a waiting removal, because the snackbar can no longer be used
		// to undo it.
		if (pendingDeleteRunnable != null)
		{
			DataProcessor.runProcess(pendingDeleteRunnable);
			pendingDeleteRunnable = null;
		}
		undoRequested = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case 0:
			{
				// Waits one second before refreshing the day being shown, whatever result sign-in
				// returned.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public final void run()
					{
						refreshAfterLogin();
					}
				}, 1000L);

				break;
			}
		}
	}

	@Override
	protected final String getScreenName()
	{
		return SchedulePagerAdapter.getPageName(viewPager.getCurrentItem());
	}

	/**
	 * Runs after the sign-in screen has closed. The shown day is reloaded, so workouts that came
	 * with the sign-in appear.
	 */
	private void refreshAfterLogin()
	{
		// The delayed call can arrive after the activity has started finishing, and nothing is
		// reloaded then.
		if (isFinishing())
		{
			return;
		}
		// instantiateItem returns the existing fragment for the current page or creates one, and
		// only day pages are reloaded.
		final Object page = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
		if (page instanceof WorkoutDayFragment)
		{
			((WorkoutDayFragment) page).reloadWorkouts();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPageSelected(int position)
	{
		super.onPageSelected(position);
		trackScreen(SchedulePagerAdapter.getPageName(position));
	}

	@Override
	public final void onPositionSelected(int position)
	{
		startActivity(ScheduleDayActivity.createIntent(this, position));
	}

	@Override
	public final void onWorkoutSelected(WorkoutInstance workoutInstance)
	{
		new StringBuilder("onWorkoutInstanceClick workoutInstance = ").append(workoutInstance);

		// Completed workouts open their performance review, and all others open the day's workout
		// screen.
		if (workoutInstance.completed)
		{
			startActivity(PerformanceReviewActivity.createIntent(this, workoutInstance.localId));
		}
		else
		{
			startActivity(ScheduleDayWorkoutActivity.createIntent(this, workoutInstance.localId));
		}
	}

	@Override
	public final void openWorkoutItem(WorkoutInstanceItem item)
	{
		onWorkoutSelected(item.workoutInstance);
	}

	@Override
	public final void onWorkoutEdited(WorkoutInstance workoutInstance)
	{
		new StringBuilder("onWorkoutInstanceRemove workoutInstance = ").append(workoutInstance.toFullString());

		// A scheduled instance asks the user how much of the schedule to remove, while an
		// unscheduled one is deleted right away.
		if ((workoutInstance != null) && (workoutInstance.schedule != null))
		{
			final UnscheduleOptionsFragment fragment = UnscheduleOptionsFragment
					.newInstance(workoutInstance.localId);
			fragment.show(getSupportFragmentManager(), "DeleteWorkoutInstancePromptFragment");
		}
		else
		{
			DataProcessor.runProcess(new DeleteWorkoutInstanceRunnable(this,
					workoutInstance.localId));
		}
	}

	@Override
	public final void onDeleteChoice(int choice, int workoutInstanceId)
	{
		DataProcessor.runProcess(new DeleteWorkoutInstancesFromChoice(this, choice,
				workoutInstanceId));
	}

	@Override
	public final void onPositionLongPressed(int position)
	{
		startActivity(ScheduleDayWorkoutActivity.createIntentWithScheduler(this, position, true));
	}

	@Override
	public final void onWorkoutDeleted(WorkoutInstance workoutInstance)
	{
		startActivity(TrackingWorkoutActivity.createIntent(this, workoutInstance.localId));
	}

	@Override
	public final void onRefresh()
	{
		startActivity(new Intent(this, WorkoutSingleSelectActivity.class));
		overridePendingTransition(R.anim.up_from_bottom_fast, R.anim.fake_fade);
	}

	@Override
	public final void createWorkoutOnDay(int position)
	{
		startActivity(WorkoutSelectActivity.newIntent(this, position));
	}

	@Override
	public final void onPositionChanged(int position)
	{
		startActivity(WorkoutSelectActivity.newIntent(this, position));
		overridePendingTransition(R.anim.up_from_bottom_fast, R.anim.fake_fade);
		trackEvent(new AnalyticsEvent("UI", "Click",
				"List Item", "Add a workout"));
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public final void dismissHint()
	{

		startActivity(ExercisesActivity.createIntent(this));
	}

	@Override
	public final void addExerciseToWorkout(Integer workoutInstanceId)
	{
		startActivity(WorkoutInstanceExerciseSelectActivity.newIntent(this, workoutInstanceId));
	}

	@Override
	public final void openExercise(int exerciseId)
	{
		startActivity(ExerciseDetailsActivity.createIntent(this, exerciseId));
	}

	@Override
	public final void removeWorkoutInstance(int workoutInstanceId, int deleteChoice)
	{
		// Any earlier waiting removal is committed first, so a second removal never drops the
		// first one.
		if (pendingDeleteRunnable != null)
		{
			DataProcessor.runProcess(pendingDeleteRunnable);
			pendingDeleteRunnable = null;
		}

		// A negative deleteChoice means the instance belongs to no schedule.
		final boolean isSchedule = deleteChoice >= 0;

		if (isSchedule)
		{
			pendingDeleteRunnable = new DeleteWorkoutInstancesFromChoice(getApplicationContext(),
					deleteChoice, workoutInstanceId);
		}
		else
		{
			pendingDeleteRunnable = new DeleteWorkoutInstanceRunnable(getApplicationContext(),
					workoutInstanceId);
		}

		// Only choice 1 shows the schedule-deleted message. Every other choice, including
		// unscheduled ones, shows the workout-removed message.
		final int message = deleteChoice == 1 ? R.string.schedule_deleted : R.string.workout_removed;
		final com.nispok.snackbar.Snackbar snackbar = com.nispok.snackbar.Snackbar.with(getApplicationContext()).text(message)
				.actionLabel(R.string.undo);
		snackbar.duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_LONG);

		snackbar.actionListener(new com.nispok.snackbar.listeners.ActionClickListener()
		{

			@Override
			public final void onActionClicked(com.nispok.snackbar.Snackbar bar)
			{
				// The removal is held back, and reloading the current page reads its workouts
				// again while the waiting delete has not run.
				undoRequested = true;
				final WorkoutDayFragment fragment = (WorkoutDayFragment) pagerAdapter
						.instantiateItem(viewPager, viewPager.getCurrentItem());

				if (fragment != null)
				{
					fragment.reloadWorkouts();
				}
			}
		});
		snackbar.eventListener(new com.nispok.snackbar.listeners.EventListenerAdapter()
		{

			@Override
			public final void onDismiss(com.nispok.snackbar.Snackbar bar)
			{
				new StringBuilder("Snackbar : onDismissed mPendingDeleteRunnable == null =").append(
						pendingDeleteRunnable == null);
				// Runs the waiting delete unless undo was tapped, or unless onPause or a newer
				// removal has already run it and cleared the field.
				if (!undoRequested && (pendingDeleteRunnable != null))
				{
					DataProcessor.runProcess(pendingDeleteRunnable);
				}

				// Cleared in every case so the next removal starts fresh.
				pendingDeleteRunnable = null;
				undoRequested = false;
			}
		});
		com.nispok.snackbar.SnackbarManager.show(snackbar, this);
	}

	@Override
	public final void openScheduler()
	{
		startActivity(WorkoutsActivity.newIntent(this));
	}

	@Override
	public final void openReview(int workoutInstanceId)
	{
		startActivity(PerformanceReviewActivity.createIntent(this, Integer.valueOf(workoutInstanceId)));
	}

	@Override
	public final void createWorkoutForDay(int position)
	{
		startActivity(WorkoutCreateActivity.createIntentForDay(this, position));
	}

	@Override
	public final void onUnscheduleDismissed()
	{

	}
}
