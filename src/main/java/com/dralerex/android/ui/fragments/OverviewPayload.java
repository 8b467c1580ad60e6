/*
 * Holds one load's results: the workout instance, each exercise's sets in load order, and the
 * volume per muscle group, which is summed after unit conversion for the totals.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OverviewPayload {

    public WorkoutInstance workoutInstance;
    public Map<WorkoutInstanceExercise, List<WorkoutInstanceExerciseSet>> exerciseSets;
    public LinkedHashMap<MuscleGroup, Float> muscleDistribution;

    @Override
    public String toString() {
        return "OverviewPayload [workoutInstance=" + workoutInstance + ", muscleDistribution=" + muscleDistribution + "]";
    }
}
