/*
 * Hosts a WorkoutDetailsFragment for one workout and turns the fragment's callbacks into
 * background processes run through DataProcessor, or into starts of other screens. The workout id
 * and an optional show-scheduler flag come from the launching intent and are handed to the
 * fragment once in onCreate. The delete callbacks for a workout, a schedule and an on-the-fly
 * workout hand their process to DataProcessor and then close the screen at once, without waiting
 * for the process. While an action mode is open, the content fragment's floating button is hidden,
 * and it is shown again when the mode ends.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.process.CreateWorkoutInstanceForTracking;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteOnTheFlyWorkoutRunnable;
import com.dralerex.android.data.process.DeleteScheduleRunnable;
import com.dralerex.android.data.process.DeleteWorkoutExerciseRunnable;
import com.dralerex.android.data.process.DeleteWorkoutExercisesRunnable;
import com.dralerex.android.data.process.DeleteWorkoutRunnable;
import com.dralerex.android.data.process.ReorderObjectsRunnable;
import com.dralerex.android.data.process.RestoreWorkoutRunnable;
import com.dralerex.android.data.process.ScheduleWorkoutRunnable;
import com.dralerex.android.data.process.UpdateWorkoutNameRunnable;
import com.dralerex.android.ui.fragments.ScheduleFabFragment;
import com.dralerex.android.ui.fragments.WorkoutDetailsCallbacks;
import com.dralerex.android.ui.fragments.WorkoutDetailsFragment;

import java.util.List;
import java.util.Map;

public class WorkoutDetailsActivity extends ScheduleUpdateActivity implements View.OnClickListener, ScheduleWorkoutRunnable.ScheduleListener, WorkoutDetailsCallbacks {

	/**
	 * Stores the id under "workout_localId", the key onCreate reads back. When that extra is
	 * missing, onCreate gets -1.
	 */
	public static Intent newIntent(Context context, int workoutLocalId) {
		Intent intent = new Intent(context, WorkoutDetailsActivity.class);
		intent.putExtra("workout_localId", workoutLocalId);
		return intent;
	}

	/**
	 * Creates an Intent that will open the WorkoutDetailsFragment for the given Workout ID and
	 * show the dialog requesting scheduler information.
	 *
	 * @param context A {@link Context} object to start the Activity.
	 * @param workoutId The local ID of {@link Workout} to display.
	 * @return An {@link Intent} to install the fragment for the given {@param workoutId}.
	 */
	public static Intent newShowSchedulerIntent(Context context, Integer workoutId) {
		// Builds on newIntent so both extras travel together. onCreate defaults
		// "extra_show_scheduler" to false, so only intents built here open the scheduler dialog.
		Intent intent = newIntent(context, workoutId);
		intent.putExtra("extra_show_scheduler", true);
		return intent;
	}

	@Override
	protected final String getScreenName() {
		return "Custom Workout";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Falls back to -1 when the extra is absent, and that value goes to the fragment
		// unchanged.
		int workoutId = intent.getIntExtra("workout_localId", -1);
		boolean showScheduler = getIntent().getBooleanExtra("extra_show_scheduler", false);

		setupTitledFragment("", WorkoutDetailsFragment.newInstance(workoutId, showScheduler));
	}

	@Override
	protected final void setElevation(boolean elevate) {
		// Ignores the requested value and always passes false to the base class, so callers can
		// never raise this screen's bar.
		super.setElevation(false);
	}
	@Override
	public void onClick(View v) {}

	@Override
	public final void onExerciseSelected(WorkoutExercise exercise) {
		// Opens details for the underlying exercise's localId, not for the id of the
		// workout-exercise entry.
		startActivity(ExerciseDetailsActivity.createIntent(this, exercise.exercise.localId.intValue()));
	}

	@Override
	public final void onWorkoutSelected(int id) {
		startActivity(WorkoutExerciseSelectActivity.newIntent(this.getApplicationContext(), id));
	}

	@Override
	public final void onExerciseRemoved(int id) {
		DataProcessor.runProcess(new DeleteWorkoutExerciseRunnable(this.getApplicationContext(), id));
	}

	@Override
	public final void onExercisesReordered(List<Integer> ids) {
		DataProcessor.runProcess(new DeleteWorkoutExercisesRunnable(this.getApplicationContext(), ids));
	}

	@Override
	public final void onExerciseOrderChanged(Map<Integer, Integer> orderChange) {
		// The map is passed through unchanged, together with WorkoutExercise.class, so the reorder
		// process knows which type the entries belong to.
		DataProcessor.runProcess(new ReorderObjectsRunnable(getApplicationContext(), orderChange, WorkoutExercise.class));
	}

	@Override
	public final void onWorkoutDeleteConfirmed(int workoutLocalId) {
		DataProcessor.runProcess(new DeleteWorkoutRunnable(this.getApplicationContext(), workoutLocalId));
		// The screen closes right after the deletion is handed off. The deleted workout is
		// therefore never shown again here.
		finish();
	}

	@Override
	public final void onWorkoutRenamed(int workoutLocalId, String newName) {
		DataProcessor.runProcess(new UpdateWorkoutNameRunnable(getApplicationContext(), workoutLocalId, newName));
	}

	@Override
	public final void onScheduleSaved(int workoutId, Schedule schedule, int startDate) {
		// Passes this activity as the ScheduleListener that the scheduling process reports back
		// to.
		DataProcessor.runProcess(new ScheduleWorkoutRunnable(schedule, getApplicationContext(), workoutId, startDate, this));
	}

	@Override
	public final void onDeleteRequested(int workoutLocalId) {
		new CreateWorkoutInstanceForTracking(WorkoutDetailsActivity.this, DateHelper.today(), workoutLocalId).execute();
	}

	@Override
	public final void onWorkoutLoaded(Workout workout) {
		DataProcessor.runProcess(new RestoreWorkoutRunnable(getApplicationContext(), workout.localId));
		Toast.makeText(WorkoutDetailsActivity.this, R.string.added_to_my_workouts, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onScheduleDeleteConfirmed(int scheduleId) {
		// Today's date goes along with the schedule id. The screen then closes without waiting for
		// the deletion.
		DataProcessor.runProcess(new DeleteScheduleRunnable(getApplicationContext(), scheduleId, DateHelper.today()));
		finish();
	}

	@Override
	public final void onOnTheFlyScheduleDeleteConfirmed(int workoutId) {
		DataProcessor.runProcess(new DeleteOnTheFlyWorkoutRunnable(getApplicationContext(), workoutId));
		finish();
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		// The cast assumes the content fragment is a ScheduleFabFragment. The null check only
		// covers the case where no fragment is installed yet.
		ScheduleFabFragment contentFragment = (ScheduleFabFragment) getContentFragment();
		if (contentFragment != null) {
			contentFragment.hideFab();
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		ScheduleFabFragment contentFragment = (ScheduleFabFragment) getContentFragment();
		if (contentFragment != null) {
			contentFragment.showFab(true, false);
		}
	}
}
