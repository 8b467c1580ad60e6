/*
 * Callback through which a host activity receives an int identifying the chosen exercise.
 */
package com.dralerex.android.ui.fragments;

public interface ExerciseDetailsCallbacks {
    public void onExerciseSelected(int paramInt);
}
