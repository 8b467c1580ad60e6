/*
 * Orders history items newest day first, using the day of the workout instance behind each item's
 * first set.
 */
package com.dralerex.android.ui.fragments;

import java.util.Comparator;

final class ExerciseHistoryItemComparator implements Comparator<ExerciseHistoryItem> {

  @Override
  public int compare(ExerciseHistoryItem lhs, ExerciseHistoryItem rhs) {
    Integer lhsDay = lhs.sets.get(0).workoutInstanceExercise.workoutInstance.day;
    Integer rhsDay = rhs.sets.get(0).workoutInstanceExercise.workoutInstance.day;

    // The arguments are swapped to get descending order: lhs day 5 and rhs day 9 give
    // 9.compareTo(5) > 0, so lhs sorts after rhs.
    return rhsDay.compareTo(lhsDay);
  }

}
