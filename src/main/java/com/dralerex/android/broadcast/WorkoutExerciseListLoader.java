/*
 * Loads one workout's exercises, ordered by display order, into a new list. It reloads on
 * "WORKOUT_EXERCISE_TABLE" and metric toggle broadcasts.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.WorkoutExerciseQueries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class WorkoutExerciseListLoader extends BroadcastLoader<List<WorkoutExercise>> {

    /**
     * Must be non-null, because each load unboxes it with intValue().
     */
    private Integer workoutId;

    public WorkoutExerciseListLoader(Context context, Integer workoutId) {
        super(context);
        this.workoutId = workoutId;
    }

    @Override
    public List<WorkoutExercise> loadInBackground() {
        return loadExercises();
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_EXERCISE_TABLE";
    }

    private List<WorkoutExercise> loadExercises() {
        List<WorkoutExercise> exercises = new ArrayList<WorkoutExercise>();
        try {
            exercises.addAll(WorkoutExerciseQueries.getWorkoutExercisesByDisplayOrder(getContext(), workoutId.intValue()));
        } catch (SQLException e) {
            // The stack trace is printed before the error is rethrown unchecked.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return exercises;
    }

}
