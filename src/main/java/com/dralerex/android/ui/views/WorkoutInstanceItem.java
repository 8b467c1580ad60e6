/*
 * Holds what one day card shows: a workout instance, its exercises, their muscle groups, each
 * exercise's sets and an expanded flag. WorkoutDayCard reads the sets by exercise key.
 */
package com.dralerex.android.ui.views;

import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WorkoutInstanceItem {

    public WorkoutInstance workoutInstance;
    public List<WorkoutInstanceExercise> exercises = new ArrayList<WorkoutInstanceExercise>();
    public List<MuscleGroup> muscleGroups = new ArrayList<MuscleGroup>();
    /**
     * Looked up with the same exercise objects held in exercises; the card expects an entry for
     * every one.
     */
    public HashMap<WorkoutInstanceExercise, List<WorkoutInstanceExerciseSet>> setsByExercise = new HashMap<WorkoutInstanceExercise, List<WorkoutInstanceExerciseSet>>();
    public boolean expanded;

    public WorkoutInstanceItem() {
    }

    /**
     * Keeps the given list references as they are and leaves setsByExercise empty for the caller
     * to fill.
     */
    public WorkoutInstanceItem(WorkoutInstance workoutInstance, List<WorkoutInstanceExercise> workoutInstanceExercises,
            List<MuscleGroup> muscleGroups) {
        this.workoutInstance = workoutInstance;
        this.exercises = workoutInstanceExercises;
        this.muscleGroups = muscleGroups;
    }

    @Override
    public String toString() {
        // Calls toFullString on workoutInstance, so it needs a non-null instance. The expanded
        // flag is appended with no separator after the list.
        return "WorkoutInstanceItem [workoutInstance=" + workoutInstance.toFullString() + ", exerciseList="
                + exercises + expanded + "]";
    }
}
