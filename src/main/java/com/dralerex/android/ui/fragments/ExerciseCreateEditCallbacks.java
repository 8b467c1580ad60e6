/*
 * Callback contract a host activity implements to receive an Exercise through onExerciseSaved.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.Exercise;

public interface ExerciseCreateEditCallbacks {
    public void onExerciseSaved(Exercise paramExercise);
}
