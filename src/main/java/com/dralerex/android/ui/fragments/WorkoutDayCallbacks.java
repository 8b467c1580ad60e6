package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

/**
 * Callbacks for use with the {@link com.dralerex.android.ui.fragments.WorkoutDayFragment}.
 */
public interface WorkoutDayCallbacks {

    /**
     * Called when the user selects a workout item and the Activity needs
     * to handle how to start the workout.
     *
     * @param item Selected workout.
     */
    void openWorkoutItem(WorkoutInstanceItem item);

    /**
     * Called when an exercise is selected.
     * @param localId Selected exercise's local Id.
     */
    void openExercise(int localId);
    void openScheduler();

    void onWorkoutDeleted(WorkoutInstance item);
    /**
     * Called from the FAB action with the fragment's day.
     */
    void createWorkoutOnDay(int day);
    /**
     * WorkoutDayFragment never passes null here.
     */
    void addExerciseToWorkout(Integer workoutInstanceId);

    void onPositionLongPressed(int localId);
    /**
     * removeScheduleOneShot is 1 for removing a schedule and 0 for removing a one-shot instance.
     */
    void removeWorkoutInstance(int localId, int removeScheduleOneShot);

    void openReview(int localId);
    void dismissHint();

    /**
     * Called when the day's card is clicked or an item has no saved instance id.
     */
    void createWorkoutForDay(int day);
}
