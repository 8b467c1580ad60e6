/*
 * Hosts WorkoutInstanceDetailsFragment for one workout instance and carries out its callbacks.
 * Most edits (deleting exercises, reordering, scheduling, moving to another day, restoring,
 * deleting the instance) are handed to DataProcessor.runProcess as runnables. Saving a schedule or
 * deleting the instance then closes the screen, while moving to another day retitles it. The
 * instance id and whether to show the scheduler travel as intent extras set by the two factory
 * methods.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.ObservingLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceExerciseRunnable;
import com.dralerex.android.data.process.DeleteWorkoutInstanceExercisesRunnable;
import com.dralerex.android.data.process.DeleteWorkoutInstanceRunnable;
import com.dralerex.android.data.process.ReorderObjectsRunnable;
import com.dralerex.android.data.process.RestoreWorkoutRunnable;
import com.dralerex.android.data.process.ScheduleWorkoutInstanceRunnable;
import com.dralerex.android.data.process.UpdateWorkoutInstanceDayRunnable;
import com.dralerex.android.ui.fragments.WorkoutInstanceDetailsCallbacks;
import com.dralerex.android.ui.fragments.WorkoutInstanceDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleDayWorkoutActivity
        extends ScheduleUpdateActivity
        implements
        View.OnClickListener,
        WorkoutInstanceDetailsCallbacks {

    public static Intent createIntent(Context context, Integer id) {
        // Negative ids are rejected. A null id fails with a NullPointerException when it is
        // unboxed for this comparison.
        if(id < 0) {
            throw new IllegalArgumentException("Expecting Intent extra 'EXTRA_ID'" +
                                                       " with Workout Instance localId");
        }
        return new Intent(context, ScheduleDayWorkoutActivity.class)
                .putExtra("EXTRA_ID", id);
    }

    public static Intent createIntentWithScheduler(Context context,
                                                   Integer workoutInstanceId,
                                                   boolean showScheduler) {
        Intent intent = createIntent(context, workoutInstanceId);
        // onCreate reads this with getBoolean, so intents built by createIntent alone mean false.
        intent.putExtra("extra_show_scheduler", showScheduler);
        return intent;
    }

    @Override
    protected final String getScreenName() {
        // The screen name comes from the content fragment, cast to ObservingLoader, and is null
        // while no fragment is attached.
        ObservingLoader loader = (ObservingLoader) getContentFragment();
        return loader != null ? loader.createIntentFilter() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to 0 for the id and false for the scheduler flag.
        int localId = extras.getInt("EXTRA_ID");
        boolean showScheduler = extras.getBoolean("extra_show_scheduler");
        setupFragment(WorkoutInstanceDetailsFragment
                .newInstance(localId, showScheduler));
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public final void onExerciseClick(Exercise exercise) {
        startActivity(ExerciseDetailsActivity.createIntent(this, exercise.localId));
    }

    @Override
    public final void deleteWorkoutInstance(int workoutInstanceExerciseId) {
        DataProcessor.runProcess(new DeleteWorkoutInstanceExerciseRunnable(this, workoutInstanceExerciseId));
    }

    @Override
    public final void removeExercises(List<Integer> workoutInstanceExercises) {
        DataProcessor.runProcess(new DeleteWorkoutInstanceExercisesRunnable(this, workoutInstanceExercises));
    }

    @Override
    public final void applyPositionChanges(Map<Integer, Integer> items) {
        // The map is passed on unchanged, and the class argument tells the runnable which kind of
        // object to reorder.
        DataProcessor.runProcess(new ReorderObjectsRunnable(this, items, WorkoutInstanceExercise.class));
    }

    @Override
    public final void saveSchedule(int workoutInstanceId, Schedule schedule, int date) {
        // finish is called as soon as runProcess returns, so the screen closes without waiting for
        // a result here.
        DataProcessor.runProcess(
                new ScheduleWorkoutInstanceRunnable(schedule, this, workoutInstanceId, date, this));
        finish();
    }

    @Override
    public final void removeWorkoutInstance(int workoutInstanceId) {
        DataProcessor.runProcess(new DeleteWorkoutInstanceRunnable(this, workoutInstanceId));
        // The screen closes right after the deletion is handed off, since the instance it shows is
        // being removed.
        finish();
    }

    @Override
    public final void onWorkoutInstanceChanged(WorkoutInstance workoutInstance) {
        // A null instance means tracking could not start, so an error snackbar is shown instead of
        // opening the tracking screen.
        if(workoutInstance != null) {
            startActivity(TrackingWorkoutActivity.createIntent(this, workoutInstance.localId));
        } else {
            com.nispok.snackbar.Snackbar.with((Context) this)
                    .text(R.string.track_now_error)
                    .show(this);
        }
    }

    @Override
    public final void scheduleDay(Integer workoutInstanceId, int newDate) {
        DataProcessor.runProcess(new UpdateWorkoutInstanceDayRunnable(this,
                                                                      workoutInstanceId, newDate));
        // The new title uses the full month name, day and four-digit year in the US locale.
        Calendar calendar = DateHelper.toCalendar(newDate);
        String title = new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                .format(calendar.getTime());
        setTitle(title);
    }

    @Override
    public final void doItNow(int workoutInstanceId) {
        Intent intent = WorkoutInstanceExerciseSelectActivity.newIntent(this, workoutInstanceId);
        startActivity(intent);
    }

    @Override
    public final void addToWorkout(WorkoutInstance instance) {
        // Uses the application context for the runnable; the toast confirms the action right away
        // rather than after the work finishes.
        DataProcessor.runProcess(new RestoreWorkoutRunnable(getApplicationContext(), instance));
        Toast.makeText(this, R.string.added_to_my_workouts, Toast.LENGTH_LONG).show();
    }

    @Override
    protected final void setElevation(boolean drawable) {
        // The argument is ignored, so this screen always passes false to the parent.
        super.setElevation(false);
    }
}
