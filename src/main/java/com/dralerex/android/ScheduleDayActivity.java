/*
 * Shows one day's workouts in a titled fragment and turns the fragment's callbacks into navigation
 * to other screens. Removing a workout is deferred: removeWorkoutInstance stores a delete runnable
 * in pendingDeleteRunnable and shows a snackbar with an undo action. The two nested listeners
 * share that field and the undoRequested flag with the activity. When the snackbar is dismissed,
 * the runnable runs unless undo was tapped. onPause and each new removal run any runnable still
 * waiting first, so a waiting deletion is never replaced without being run.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceRunnable;
import com.dralerex.android.data.process.DeleteWorkoutInstancesFromChoice;
import com.dralerex.android.ui.fragments.DeleteMethodListener;
import com.dralerex.android.ui.fragments.WorkoutDayCallbacks;
import com.dralerex.android.ui.fragments.WorkoutDayFragment;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity for viewing and editing the schedule for the user on a specified date.
 */
public class ScheduleDayActivity
        extends BaseSecondaryActivity
        implements
        View.OnClickListener,
        DeleteMethodListener,
        WorkoutDayCallbacks {

    /**
     * Day key read from the "date" extra and converted with DateHelper.toCalendar; it is 0 when
     * the extra is missing.
     */
    private int date;
    /**
     * Deletion waiting on the snackbar, or null when none waits. Both nested listeners and onPause
     * read and clear it.
     */
    Runnable pendingDeleteRunnable;
    /**
     * Set only by UndoDeleteListener. onPause and DeleteOnDismissListener reset it to false, so an
     * undo applies to a single snackbar.
     */
    boolean undoRequested;

    /**
     * Stores the day under the "date" key, which onCreate reads back.
     */
    public static Intent createIntent(Context context, int date) {
        Intent intent = new Intent(context, ScheduleDayActivity.class);
        intent.putExtra("date", date);
        return intent;
    }

    @Override
    protected final String getScreenName() {
        return "Day";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = getIntent().getIntExtra("date", 0);
        Calendar calendar = DateHelper.toCalendar(date);
        // The US locale keeps day and month names in English whatever the device locale is, giving
        // titles such as a weekday followed by an abbreviated month and day.
        String title = new SimpleDateFormat("EEEE, MMM d", Locale.US).format(calendar.getTime());
        setupTitledFragment(title, WorkoutDayFragment.newInstance(date));
        // The screen is tracked only on a fresh start, not when the activity is recreated from
        // saved state.
        if(savedInstanceState == null) {
            trackScreen("Day");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A deletion still waiting on the snackbar is committed when the activity pauses. The
        // field is then cleared, so a later dismiss callback finds nothing to run twice.
        if(pendingDeleteRunnable != null) {
            DataProcessor.runProcess(pendingDeleteRunnable);
            pendingDeleteRunnable = null;
        }
        undoRequested = false;
    }

    @Override
    public final void openWorkoutItem(WorkoutInstanceItem workoutInstanceItem) {
        // Completed workouts open their performance review; all others open the workout detail
        // screen.
        if(workoutInstanceItem.workoutInstance.completed) {
            Intent intent = PerformanceReviewActivity
                    .createIntent(this, workoutInstanceItem.workoutInstance.localId);
            startActivity(intent);
        } else {
            Intent intent = ScheduleDayWorkoutActivity
                    .createIntent(this, workoutInstanceItem.workoutInstance.localId);
            startActivity(intent);
        }
    }

    @Override
    public final void onPositionLongPressed(int position) {
        // Opens the workout detail screen with its scheduler shown, passing position as the id
        // argument.
        startActivity(ScheduleDayWorkoutActivity.createIntentWithScheduler(this, position, true));
    }

    @Override
    public final void onDeleteChoice(int deleteChoice, int instanceId) {
        // Runs the deletion at once, with no snackbar and no undo, unlike removeWorkoutInstance.
        DataProcessor.runProcess(
                new DeleteWorkoutInstancesFromChoice(this, deleteChoice, instanceId));
    }

    @Override
    public final void onUnscheduleDismissed() {
        // The content fragment can be null, for example before it is attached, so the reload is
        // skipped in that case.
        final WorkoutDayFragment fragment
                = (WorkoutDayFragment) getContentFragment();
        if(fragment != null) {
            fragment.reloadWorkouts();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public final void createWorkoutOnDay(int date) {
        startActivity(WorkoutSelectActivity.newIntent(this, date));
    }

    @Override
    public final void onWorkoutDeleted(WorkoutInstance workout) {
        // Opens the tracking screen for the given workout's localId.
        startActivity(TrackingWorkoutActivity.createIntent(this, workout.localId));
    }

    @Override
    public final void addExerciseToWorkout(Integer id) {
        Intent intent = WorkoutInstanceExerciseSelectActivity.newIntent(this, id);
        startActivity(intent);
    }

    @Override
    public final void dismissHint() {
    }

    @Override
    public final void openExercise(int exerciseId) {
        Intent intent = ExerciseDetailsActivity.createIntent(this, exerciseId);
        startActivity(intent);
    }

    @Override
    public final void removeWorkoutInstance(final int localId, final int deleteChoice) {
        // A previous removal still waiting is committed before it is replaced, so it is not lost
        // when a second item is removed quickly.
        if(pendingDeleteRunnable != null) {
            DataProcessor.runProcess(pendingDeleteRunnable);
            pendingDeleteRunnable = null;
        }

        // The deletion is deferred until the snackbar is dismissed without an undo.
        final boolean choice = deleteChoice >= 0;
        // A choice of 0 or more selects the choice-based deletion; a negative choice, such as -1,
        // deletes only this instance. Both use the application context, since the runnable may run
        // from onPause or a listener after the activity is gone.
        if(choice) {
            pendingDeleteRunnable = new DeleteWorkoutInstancesFromChoice(
                    getApplicationContext(), deleteChoice, localId);
        } else {
            pendingDeleteRunnable = new DeleteWorkoutInstanceRunnable(
                    getApplicationContext(), localId);
        }

        // Only a choice of exactly 1 shows schedule_deleted. Every other value, including
        // negatives, shows workout_removed.
        com.nispok.snackbar.Snackbar bar = com.nispok.snackbar.Snackbar.with(getApplicationContext())
                .text(deleteChoice == 1
                        ? R.string.schedule_deleted
                        : R.string.workout_removed)
                .actionLabel(R.string.undo);
        bar.duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_LONG);
        // Tapping undo only raises the flag; the dismiss listener then skips the runnable.
        bar.actionListener(new UndoDeleteListener(this));
        // Dismissal is where the deferred deletion is actually committed.
        bar.eventListener(new DeleteOnDismissListener(this));
        com.nispok.snackbar.SnackbarManager.show(bar, this);
    }

    @Override
    public final void openReview(int localId) {
        startActivity(PerformanceReviewActivity.createIntent(this, localId));
    }

    @Override
    public final void createWorkoutForDay(int date) {
        startActivity(WorkoutCreateActivity.createIntentForDay(this, date));
    }

    @Override
    public final void openScheduler() {
    }

    /**
     * Commits or discards the pending deletion when the snackbar goes away, depending on
     * undoRequested.
     */
    static final class DeleteOnDismissListener extends com.nispok.snackbar.listeners.EventListenerAdapter {

        final ScheduleDayActivity activity;

        DeleteOnDismissListener(ScheduleDayActivity screen) {
            super();
            this.activity = screen;
        }

        @Override
        public final void onDismiss(com.nispok.snackbar.Snackbar snackbar) {
            new StringBuilder("Snackbar : onDismissed mPendingDeleteRunnable == null =")
                    .append(this.activity.pendingDeleteRunnable == null);

            // Runs the deletion only if undo was not tapped and a runnable is still pending.
            // onPause may already have run it and set the field to null.
            if(!this.activity.undoRequested && this.activity.pendingDeleteRunnable != null) {
                DataProcessor.runProcess(this.activity.pendingDeleteRunnable);
            }
            // Both fields are reset whether or not anything ran, leaving the activity ready for
            // the next removal.
            this.activity.pendingDeleteRunnable = null;
            this.activity.undoRequested = false;
        }
    }

    /**
     * Marks the pending deletion as cancelled and reloads the day's list from the content
     * fragment; it deletes or restores nothing itself.
     */
    static final class UndoDeleteListener implements com.nispok.snackbar.listeners.ActionClickListener {

        final ScheduleDayActivity activity;

        UndoDeleteListener(ScheduleDayActivity screen) {
            this.activity = screen;
        }

        @Override
        public final void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
            this.activity.undoRequested = true;
            WorkoutDayFragment wdf = (WorkoutDayFragment)
                    this.activity.getContentFragment();
            if(wdf != null) {
                wdf.reloadWorkouts();
            }
        }
    }
}
