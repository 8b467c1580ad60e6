/*
 * Runs in the background to read every set logged for one exercise. It groups the sets by the
 * local id of their workout instance and returns one ExerciseHistoryItem per instance, sorted
 * newest day first. getTableName names the set table for the BroadcastLoader base.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExerciseHistoryLoader extends BroadcastLoader {

  /**
   * The comparator has no fields, so one static instance serves every loader.
   */
  private static final Comparator<ExerciseHistoryItem> ITEM_COMPARATOR = new ExerciseHistoryItemComparator();

  /**
   * Local id of the exercise, taken by the callbacks from the fragment's arguments.
   */
  private int exerciseId;

  public ExerciseHistoryLoader(Context context, int exerciseId) {
    super(context);

    this.exerciseId = exerciseId;
  }

  @Override
  protected String getTableName() {
    return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
  }

  @Override
  public List<ExerciseHistoryItem> loadInBackground() {
    return loadHistory();
  }

  // ======================================================================
  // PRIVATE
  // ======================================================================

  private List<ExerciseHistoryItem> loadHistory() {
    List<ExerciseHistoryItem> result = new ArrayList<ExerciseHistoryItem>();

    List<WorkoutInstanceExerciseSet> sets;
    try {
      sets = WorkoutInstanceExerciseSetQueries.getHistoryOfExercise(getContext(), exerciseId);

      // Within each group the sets keep the order the query returned them in, because they are
      // appended as met.
      Map<Integer, List<WorkoutInstanceExerciseSet>> map = new HashMap<Integer, List<WorkoutInstanceExerciseSet>>();
      List<WorkoutInstanceExerciseSet> currentSetList;
      for (WorkoutInstanceExerciseSet set : sets) {
        WorkoutInstance workoutInstance = set.workoutInstanceExercise.workoutInstance;

        currentSetList = map.get(workoutInstance.localId);
        // The first set of each instance creates its list, so no list in the map is ever empty.
        if (currentSetList == null) {
          currentSetList = new ArrayList<WorkoutInstanceExerciseSet>();
          map.put(workoutInstance.localId, currentSetList);
        }

        currentSetList.add(set);
      }

      // HashMap iteration order is unspecified, so any ordering of the result comes only from the
      // sort that follows.
      for (Integer workoutInstanceId : map.keySet()) {
        result.add(new ExerciseHistoryItem(workoutInstanceId, map.get(workoutInstanceId)));
      }

      // Collections.sort is stable, so two instances on the same day keep the arbitrary map order.
      // An empty query gives an empty list, which the callbacks show as the empty message.
      Collections.sort(result, ITEM_COMPARATOR);

      return result;
    } catch (SQLException ex) {
      ex.printStackTrace();
      throw new RuntimeException("Error getting history of Exercise");
    }
  }
}
