/*
 * Loads a single Exercise by local id in the background for a BroadcastLoader, naming
 * EXERCISE_TABLE as its table.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.query.ExerciseQueries;

import java.sql.SQLException;

public final class ExerciseLoader extends BroadcastLoader<Exercise> {

    /**
     * Must be non-null, because loadExercise unboxes it.
     */
    private Integer exerciseLocalId;

    public ExerciseLoader(Context context, Integer exerciseLocalId) {
        super(context);
        this.exerciseLocalId = exerciseLocalId;
    }

    @Override
    public final Exercise loadInBackground() {
        return loadExercise();
    }

    @Override
    protected final String getTableName() {
        return "EXERCISE_TABLE";
    }

    private Exercise loadExercise() {
        // Returns null for id -1 or when the query throws SQLException, which is logged;
        // ExerciseCreateEditFragment treats null as "no exercise".
        Exercise exercise = null;
        try {
            // -1 means a new exercise with nothing to load
            if (exerciseLocalId.intValue() != -1) {
                exercise = ExerciseQueries.findExerciseForLocalId(getContext(), exerciseLocalId);
            }
        } catch (SQLException e) {
            Log.e("ExerciseCreateEditFragment", "getExercise", e);
        }
        return exercise;
    }
}
