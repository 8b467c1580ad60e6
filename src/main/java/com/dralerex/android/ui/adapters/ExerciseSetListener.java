package com.dralerex.android.ui.adapters;

import com.dralerex.android.data.WorkoutInstanceExerciseSet;

/**
 * Told when a set row of a {@link PerformanceAdapter} is tapped.
 */
public interface ExerciseSetListener {

    public void onExerciseSetClick(WorkoutInstanceExerciseSet set);
}
