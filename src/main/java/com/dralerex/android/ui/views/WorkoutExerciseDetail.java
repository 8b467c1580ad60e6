/*
 * Holds one exercise of a workout instance together with its logged sets; both fields start
 * non-null and empty.
 */
package com.dralerex.android.ui.views;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.ArrayList;
import java.util.List;

public final class WorkoutExerciseDetail {
    public WorkoutInstanceExercise exercise = new WorkoutInstanceExercise();
    public List<WorkoutInstanceExerciseSet> sets = new ArrayList<WorkoutInstanceExerciseSet>();
}
