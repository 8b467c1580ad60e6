/*
 * Callback contract for agenda rows: day and "more" taps report a row position, while workout taps
 * pass the WorkoutInstance itself.
 */
package com.dralerex.android.ui.adapters;

import android.view.MenuItem;

import com.dralerex.android.data.WorkoutInstance;

public interface AgendaListener {

    public void onDayClick(int position);

    public void onMoreClick(int position);

    void onWorkoutMenuItemClick(MenuItem item, int adapterPosition, WorkoutInstance workoutInstance);

    public void onWorkoutClick(WorkoutInstance workoutInstance);

}
