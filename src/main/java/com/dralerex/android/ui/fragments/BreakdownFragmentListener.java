package com.dralerex.android.ui.fragments;

/**
 * Implemented by the activity hosting PerformanceBreakdownFragment, which casts to it on attach.
 */
public interface BreakdownFragmentListener {
    /**
     * Called when an exercise is selected from the list.
     */
    public void onExerciseSelected(int exerciseId);

    /**
     * Called when an exercise set is selected from the list.
     */
    public void onSetSelected(int workoutInstanceExerciseSetId);
}
