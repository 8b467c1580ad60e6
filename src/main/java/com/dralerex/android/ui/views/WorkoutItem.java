/*
 * Pairs a workout with its exercises and muscle groups; its string form is the workout's name.
 */
package com.dralerex.android.ui.views;

import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Workout;

import java.util.ArrayList;
import java.util.List;

public final class WorkoutItem {

    public Workout workout;
    public List<Exercise> exercises = new ArrayList<Exercise>();
    public List<MuscleGroup> muscleGroups = new ArrayList<MuscleGroup>();

    /**
     * Delegates to the two-argument constructor, then replaces the default empty muscle-group
     * list.
     */
    public WorkoutItem(Workout workout, List<Exercise> exercises, List<MuscleGroup> muscleGroups) {
        this(workout, exercises);
        this.muscleGroups = muscleGroups;
    }

    public WorkoutItem(Workout workout, List<Exercise> exercises) {
        this.workout = workout;
        this.exercises = exercises;
    }

    @Override
    public String toString() {
        // Needs a non-null workout.
        return workout.name;
    }
}
