/*
 * Holds one workout instance with the detail entries of its exercises; both fields start non-null.
 */
package com.dralerex.android.ui.views;

import com.dralerex.android.data.WorkoutInstance;

import java.util.ArrayList;
import java.util.List;

public final class WorkoutInstanceDetail {
    public WorkoutInstance workoutInstance = new WorkoutInstance();
    public List<WorkoutExerciseDetail> exerciseDetails = new ArrayList<WorkoutExerciseDetail>();
}
