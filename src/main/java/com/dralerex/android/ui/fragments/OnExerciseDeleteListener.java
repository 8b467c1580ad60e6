/*
 * Callback that the host activity implements to carry out an exercise deletion.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.Exercise;

public interface OnExerciseDeleteListener {
    public void deleteExercise(Exercise exercise);
}
