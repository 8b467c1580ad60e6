/*
 * Loads the exercises of one workout instance. If the instance has none yet, it runs a
 * CreateWorkoutInstanceExercises process and returns whatever that process's callback supplies. It
 * reloads on "WORKOUT_INSTANCE_EXERCISE_TABLE" and metric toggle broadcasts.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.process.CreateWorkoutInstanceExercises;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class WorkoutInstanceExercisesLoader extends BroadcastLoader<List<WorkoutInstanceExercise>> {

    /**
     * Must be non-null, because the creation branch unboxes it with intValue().
     */
    private Integer workoutInstanceId;

    public WorkoutInstanceExercisesLoader(Context context, Integer workoutInstanceId) {
        super(context);
        this.workoutInstanceId = workoutInstanceId;
    }

    @Override
    public List<WorkoutInstanceExercise> loadInBackground() {
        return loadInstanceExercises();
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_EXERCISE_TABLE";
    }

    private List<WorkoutInstanceExercise> loadInstanceExercises() {
        // Final so the anonymous callback can add the created exercises to it.
        final List<WorkoutInstanceExercise> exercises = new ArrayList<WorkoutInstanceExercise>();
        try {
            List<WorkoutInstanceExercise> existingInstanceExercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance(getContext(), workoutInstanceId);
            Log.d(WorkoutInstanceExercisesLoader.class.getSimpleName(), "existingInstanceExercises count = " + existingInstanceExercises.size());
            // Creation is attempted only when the query returns no exercises for the instance.
            if (existingInstanceExercises.isEmpty()) {
                // The created exercises appear in this load's result only if the callback runs
                // before runProcess returns. Otherwise the returned list is empty.
                DataProcessor.runProcess(new CreateWorkoutInstanceExercises(getContext(), workoutInstanceId.intValue(), new CreateWorkoutInstanceExercises.Callbacks() {
                    @Override
                    public void onWorkoutInstanceExercisesCreated(List<WorkoutInstanceExercise> createdExercises) {
                        Log.d(WorkoutInstanceExercisesLoader.class.getSimpleName(), "onWorkoutInstanceExercisesCreated count = " + createdExercises.size());
                        exercises.addAll(createdExercises);
                    }
                }));
            } else {
                exercises.addAll(existingInstanceExercises);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return exercises;
    }
}
