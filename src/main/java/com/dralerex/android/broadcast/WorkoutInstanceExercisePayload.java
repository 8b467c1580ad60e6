/*
 * Holds one workout instance exercise with its current sets and its previous sets, as built by
 * TrackingExerciseLoader. toString prints both lists element by element.
 */
package com.dralerex.android.broadcast;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WorkoutInstanceExercisePayload {

    /**
     * These empty lists are replaced by the constructor's arguments. A null argument leaves the
     * field null, and toString then throws.
     */
    public List<WorkoutInstanceExerciseSet> currentSets = new ArrayList<WorkoutInstanceExerciseSet>();
    public List<WorkoutInstanceExerciseSet> previousSets = new ArrayList<WorkoutInstanceExerciseSet>();
    public WorkoutInstanceExercise workoutInstanceExercise;

    public WorkoutInstanceExercisePayload(WorkoutInstanceExercise workoutInstanceExercise, List<WorkoutInstanceExerciseSet> currentSets, List<WorkoutInstanceExerciseSet> previousSets) {
        this.workoutInstanceExercise = workoutInstanceExercise;
        this.currentSets = currentSets;
        this.previousSets = previousSets;
    }

    @Override
    public String toString() {
        return "WorkoutInstanceExerciseSetPayload [currentSets=" + Arrays.toString(currentSets.toArray()) + ", previousSets=" + Arrays
                .toString(previousSets.toArray()) + ", workoutInstanceExercise=" + workoutInstanceExercise + "]";
    }

}
