package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;

import java.util.List;
import java.util.Map;

/**
 * The activity hosting WorkoutDetailsFragment must implement this. onAttach casts the activity and
 * throws if it does not, and both delete dialogs cast their activity to it too.
 */
public interface WorkoutDetailsCallbacks {

    /**
     * Also called from the "add" menu item, which is only shown when the loaded workout is marked
     * deleted.
     */
    void onWorkoutLoaded(Workout workout);

    /**
     * Callback when exercise is selected
     */
    void onExerciseSelected(WorkoutExercise workoutExercise);

    /** Callback when exercise is removed */
    void onExerciseRemoved(int workoutExerciseId);

    /** Callback when a workout is selected */
    void onWorkoutSelected(int id);

    /**
     * Callback when schedule is saved
     */
    void onScheduleSaved(int workoutId, Schedule schedule, int dayOfWeek);

    /**
     * Callback when workout is renamed
     */
    void onWorkoutRenamed(int id, String name);

    /** Callback when exercises are re-ordered */
    void onExercisesReordered(List<Integer> items);

    /** Callback when the order of exercises has changed */
    void onExerciseOrderChanged(Map<Integer, Integer> orderMap);

    /** Callback for when a workout delete has been requested */
    void onDeleteRequested(int id);

    /** Callback for when a workout delete has been confirmed */
    void onWorkoutDeleteConfirmed(int id);

    /** Callback for when a schedule delete has been confirmed */
    void onScheduleDeleteConfirmed(int id);

    /** Callback for when an on-the-fly schedule delete has been confirmed */
    void onOnTheFlyScheduleDeleteConfirmed(int dayOfWeek);

}
