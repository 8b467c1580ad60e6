/*
 * Callbacks the hosting activity must implement so the workouts list can hand off opening,
 * creating, tracking, scheduling and planning workouts.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.ui.views.WorkoutItem;

public interface AllWorkoutsListener {

    void addToToday(WorkoutItem workoutItem);

    void addToTomorrow(WorkoutItem workoutItem);

    void openWorkout(int localId);

    void createWorkout();

    void trackWorkout(int date, int workoutId);

    void scheduleWorkout(int workoutId);

    void createSchedule(WorkoutItem item);

}
