/*
 * Called by WorkoutSelectAdapter when a row's checkbox changes, with the new checked state and
 * that row's workout.
 */
package com.dralerex.android.ui.adapters;

import com.dralerex.android.data.Workout;

public interface WorkoutSelectListener {
    void onWorkoutSelected(boolean enabled, Workout workout);
}
