/*
 * For one workout instance exercise id, loads the exercise, its current sets and its previous
 * sets, and bundles them in a WorkoutInstanceExercisePayload. It reloads when
 * "WORKOUT_INSTANCE_EXERCISE_SET_TABLE" or the metric toggle is broadcast. If no exercise matches
 * the id the result is null, and BroadcastLoader's onStartLoading treats null data as needing a
 * load, so each start tries again.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.sql.SQLException;
import java.util.List;

public final class TrackingExerciseLoader extends BroadcastLoader<WorkoutInstanceExercisePayload> {

    private Integer exerciseId;

    public TrackingExerciseLoader(Context context, Integer exerciseId) {
        super(context);
        this.exerciseId = exerciseId;
    }

    @Override
    public WorkoutInstanceExercisePayload loadInBackground() {
        return loadTracking();
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
    }

    private WorkoutInstanceExercisePayload loadTracking() {
        Context context = getContext();
        // Stays null when findById finds nothing, and that null is what gets delivered.
        WorkoutInstanceExercisePayload payload = null;
        try {
            WorkoutInstanceExercise existingExercise = WorkoutInstanceExerciseQueries.findById(context, exerciseId);
            if (existingExercise != null) {
                List<WorkoutInstanceExerciseSet> currentSets = WorkoutInstanceExerciseSetQueries.findForWorkoutInstanceExercise(context, existingExercise);
                List<WorkoutInstanceExerciseSet> historySets = WorkoutInstanceExerciseSetQueries.findPreviousSets(context, existingExercise);
                payload = new WorkoutInstanceExercisePayload(existingExercise, currentSets, historySets);
            }
        } catch (SQLException e) {
            // The SQL failure is logged under this loader's tag and then rethrown unchecked.
            Log.e("TrackingExerciseLoader", "loadInBackground", e);
            throw new RuntimeException(e);
        }
        return payload;
    }
}
