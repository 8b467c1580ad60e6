/*
 * Builds one WorkoutItem per workout, in the order findAllWorkouts returns them, each pairing the
 * workout with the exercises getExercisesInWorkout finds for its localId. getTableName gives
 * "WORKOUT_TABLE" to the BroadcastLoader base. WorkoutSelectFragment uses the resulting list as
 * its adapter data.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.views.WorkoutItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple loader extension which loads all workouts and provides a {@link
 * com.dralerex.android.ui.views.WorkoutItem} to accompany each. This class is used by {@link
 * WorkoutSelectFragment}.
 */
public final class WorkoutWithExercisesLoader extends BroadcastLoader {

    public WorkoutWithExercisesLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_TABLE";
    }

    @Override
    public List<WorkoutItem> loadInBackground() {

        return loadWorkoutsWithExercises();
    }

    private List<WorkoutItem> loadWorkoutsWithExercises() {
        final List<Workout> items = new ArrayList<Workout>();
        final List<WorkoutItem> result = new ArrayList<WorkoutItem>();

        try {
            items.addAll(WorkoutQueries.findAllWorkouts(getContext()));
            // Runs one exercise query per workout, so N workouts cost N + 1 queries.
            for (Workout workout : items) {
                final List<Exercise> exercises = new ArrayList<Exercise>();
                exercises.addAll(ExerciseQueries.getExercisesInWorkout(getContext(),
                        workout.localId));
                result.add(new WorkoutItem(workout, exercises));
            }
        } catch (SQLException sqle) {
            // SQLException is checked, so it is wrapped in RuntimeException. A failure on any
            // workout aborts the whole load, and no partial list is returned.
            throw new RuntimeException(sqle);
        }

        return result;
    }
}
