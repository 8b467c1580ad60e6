package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.query.ExerciseQueries;

import java.sql.SQLException;
import java.util.List;

/**
 * Loads exercises related to the current 'focus' exercise.
 */
public final class RelatedExercisesLoader extends BroadcastLoader<List<Exercise>> {

    private Integer exerciseId;

    /**
     * Creates a RelatedExercisesLoader instance.
     *  @param context the context used for the queries.
     * @param exerciseId the exercise id that is our 'focus' exercise
     */
    public RelatedExercisesLoader(Context context, Integer exerciseId) {
        super(context);

        this.exerciseId = exerciseId;
    }

    @Override protected String getTableName() {
        return "RELATED_EXERCISE_TABLE";
    }

    @Override public List<Exercise> loadInBackground() {
        return loadRelatedExercises();
    }

    /**
     * Loads a set of related exercises for a given exercise ID.
     *
     * @return a list of related exercises for our focus exercise.
     */
    private List<Exercise> loadRelatedExercises() {
        List<Exercise> exercises;
        try {
            exercises = ExerciseQueries.getRelatedExercisesForId(getContext(), exerciseId);
        } catch (SQLException exception) {
            throw new RuntimeException(exception);
        }

        return exercises;
    }
}
