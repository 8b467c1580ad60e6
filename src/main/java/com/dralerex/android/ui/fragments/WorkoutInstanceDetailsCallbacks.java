/*
 * Declares what WorkoutInstanceDetailsFragment hands off to its host activity: deleting,
 * scheduling, removing and reordering exercises, opening an exercise, and starting a scheduled
 * workout. The fragment casts its activity to this type in onAttach and throws ClassCastException
 * if the cast fails.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.WorkoutInstance;

import java.util.List;
import java.util.Map;

/**
 * Interface which must be implemented by any hosting activity of {@link
 * WorkoutInstanceDetailsFragment}.
 */
public interface WorkoutInstanceDetailsCallbacks {
    void deleteWorkoutInstance(int localId);

    void saveSchedule(int localId, Schedule schedule, int extraDay);

    void onExerciseClick(Exercise exercise);

    void onWorkoutInstanceChanged(WorkoutInstance workoutInstance);

    void scheduleDay(Integer localId, int extraDay);

    void removeExercises(List<Integer> ids);

    void applyPositionChanges(Map<Integer, Integer> positionMap);

    void removeWorkoutInstance(int localId);

    void addToWorkout(WorkoutInstance workoutInstance);

    void doItNow(int localId);
}
