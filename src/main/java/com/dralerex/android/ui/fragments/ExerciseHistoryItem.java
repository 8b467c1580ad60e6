/*
 * Holds one workout instance id together with the sets of the exercise logged in that instance, as
 * grouped by ExerciseHistoryLoader.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.List;

public final class ExerciseHistoryItem {

  Integer workoutInstanceId;
  /**
   * The comparator and the callbacks read sets.get(0), so this list must hold at least one set.
   */
  List<WorkoutInstanceExerciseSet> sets;

  public ExerciseHistoryItem(Integer workoutInstanceId, List<WorkoutInstanceExerciseSet> sets) {
    this.workoutInstanceId = workoutInstanceId;
    this.sets = sets;
  }

  @Override
  public String toString() {
    return "ExerciseHistoryItem [workoutInstanceId=" + workoutInstanceId + ", sets=" + sets + "]";
  }

}
