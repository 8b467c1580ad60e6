/*
 * Holds the display strings that OverviewPopulateTask computes in the background and then writes
 * into the fragment's views.
 */
package com.dralerex.android.ui.fragments;

final class OverviewText {

    final PerformanceOverviewFragment fragment;

    String workoutName;
    String date;
    String setCount;
    String volume;
    String duration;
    String reps;
    String sets;
    String muscleSummary;

    public OverviewText(final PerformanceOverviewFragment overviewFragment) {
        this.fragment = overviewFragment;
    }
}
