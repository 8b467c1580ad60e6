package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

/**
 * Edit events from a workout instance screen. In the two update callbacks, weight and reps carry
 * the new values. The id is a boxed Long, so implementations must not unbox it without a null
 * check.
 */
public interface WorkoutInstanceEditListener {

    /**
     * Callback when exercise is selected
     */
    public void onExerciseSelected(WorkoutInstanceExercise exercise);

    /**
     * Callback when set is selected
     */
    public void onSetSelected(WorkoutInstanceExerciseSet set);

    /**
     * Callback when timer is set
     */
    public void onTimerSet(int time);

    /**
     * Callback when exercise is removed
     */
    public void onExerciseRemoved(WorkoutInstanceExercise exercise);

    /**
     * Callback when set with specific id is removed
     */
    public void onSetIdRemoved(int id);

    /**
     * Callback when exercise has been updated
     */
    public void onExerciseUpdated(WorkoutInstanceExercise exercise, float weight, int reps, Long id);

    /**
     * Callback when set has been updated
     */
    public void onSetUpdated(WorkoutInstanceExerciseSet set, float weight, int reps, Long id);

    /**
     * Callback when a request to add a new set to the current exercise is selected
     */
    public void onAddSetRequested();

    /**
     * Callback when a request to add exercise is selected
     */
    public void onAddExerciseRequested();
}
