/*
 * Background loader that fetches one workout set by its local id, built on BroadcastLoader with
 * the set table's name. A SQLException is printed and rethrown as a RuntimeException, so a failed
 * query surfaces as an exception rather than a null set.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.sql.SQLException;

final class WorkoutInstanceExerciseSetLoader extends BroadcastLoader {
    int localId;

    public WorkoutInstanceExerciseSetLoader(Context context, int localId) {
        super(context);
        this.localId = localId;
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
    }

    @Override
    public WorkoutInstanceExerciseSet loadInBackground() {
        return loadSet();
    }

    private WorkoutInstanceExerciseSet loadSet() {
        try {
            return WorkoutInstanceExerciseSetQueries.findWorkoutInstanceExerciseSetByLocalId(getContext(), localId);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException("Error getting WorkoutInstanceExerciseSet");
        }
    }
}
