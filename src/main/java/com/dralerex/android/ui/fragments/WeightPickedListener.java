package com.dralerex.android.ui.fragments;

/**
 * Callback listener for the WeightPickerFragment to communicate the picked weight.
 */
public interface WeightPickedListener {
    /**
     * Receives the whole weight read from the picker when the user saves.
     */
    void onWeightPicked(int weight);
}
