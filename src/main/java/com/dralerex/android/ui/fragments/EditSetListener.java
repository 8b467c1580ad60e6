/*
 * Host callbacks from EditSetFragment: saved set values with weight in pounds, and a new body
 * weight in pounds.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.WorkoutInstanceExerciseSet;

public interface EditSetListener {

    public void onSaveSet(WorkoutInstanceExerciseSet set, float weight, int reps,
                          Long durationMilliseconds);

    public void onBodyWeightChanged(int bodyWeightLbs);
}
