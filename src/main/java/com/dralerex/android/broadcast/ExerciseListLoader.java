/*
 * Loads the exercises for a muscle group, an equipment type and an include-all flag by passing all
 * three unchanged to ExerciseQueries.find. It reloads when "EXERCISE_TABLE" or the metric toggle
 * is broadcast.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.query.ExerciseQueries;

import java.sql.SQLException;
import java.util.List;

public final class ExerciseListLoader extends BroadcastLoader<List<Exercise>> {

    private MuscleGroup muscleGroup;

    private Equipment equipment;

    private boolean includeAll;

    public ExerciseListLoader(Context context, MuscleGroup muscleGroup, Equipment equipment, boolean includeAll) {
        super(context);
        this.muscleGroup = muscleGroup;
        this.equipment = equipment;
        this.includeAll = includeAll;
    }

    @Override
    public List<Exercise> loadInBackground() {
        return loadExercises();
    }

    @Override
    protected String getTableName() {
        return "EXERCISE_TABLE";
    }

    private List<Exercise> loadExercises() {
        List<Exercise> exercises;
        try {
            exercises = ExerciseQueries.find(getContext(), muscleGroup, equipment, includeAll);
        } catch (SQLException e) {
            // Rethrown unchecked because loadInBackground's signature allows no checked
            // exceptions.
            throw new RuntimeException(e);
        }
        return exercises;
    }
}
