/*
 * Loads in the background everything the performance overview shows for one workout instance. It
 * fetches the instance, maps each of its exercises to that exercise's sets, and computes the
 * volume per muscle group. An SQLException is logged, and the payload is still returned with
 * whatever was filled before the failure. The fragment skips a result only when its instance is
 * null.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.broadcast.BroadcastLoader;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;

public final class OverviewLoader extends BroadcastLoader {

    /**
     * Set once at construction; every query in loadInBackground uses it.
     */
    private int workoutInstanceId;

    public OverviewLoader(Context context, final int workoutInstanceId) {
        super(context);
        this.workoutInstanceId = workoutInstanceId;
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
    }

    @Override
    public OverviewPayload loadInBackground() {
        final Context context = getContext();
        final OverviewPayload payload = new OverviewPayload();
        try {
            payload.workoutInstance = WorkoutInstanceQueries.findForLocalId(context, workoutInstanceId);

            final List<WorkoutInstanceExercise> exercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance(context, workoutInstanceId);
            // A LinkedHashMap keeps the exercises in query order, which sets the order of the
            // shared log text.
            payload.exerciseSets = new LinkedHashMap<>(exercises.size());
            for (WorkoutInstanceExercise exercise : exercises) {
                List<WorkoutInstanceExerciseSet> workoutInstanceExerciseSets = WorkoutInstanceExerciseSetQueries.findForWorkoutInstanceExercise(context, exercise);
                payload.exerciseSets.put(exercise, workoutInstanceExerciseSets);
            }

            // The muscle distribution is computed by the database query for the whole instance,
            // not from the sets loaded above.
            payload.muscleDistribution = WorkoutInstanceExerciseSetQueries.getMuscleGroupDistribution(context, Integer.valueOf(workoutInstanceId));
        } catch (SQLException e) {
            // Fields after the failing query stay null in the returned payload.
            Log.e("PerformanceOverviewFragment", "OverviewLoader unable to load overview", e);
        }
        return payload;
    }

}
