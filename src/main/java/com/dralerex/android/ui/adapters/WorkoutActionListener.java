/*
 * Workout list row actions keyed by adapter position, triggered from WorkoutListAdapter's card
 * clicks and popup menu.
 */
package com.dralerex.android.ui.adapters;

public interface WorkoutActionListener {

    public void onTrackNowClick(int position);

    public void onScheduleClick(int position);

    void onAddTodayClick(int position);

    void onAddTomorrowClick(int position);

    void onCreateScheduleClick(int position);

}
