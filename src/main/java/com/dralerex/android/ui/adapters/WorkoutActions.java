/*
 * Callbacks from a schedule card, each given its item's adapter position.
 */
package com.dralerex.android.ui.adapters;

public interface WorkoutActions {
	void trackNow(int position);
	void reschedule(int position);
	void removeSchedule(int position);
	void remove(int position);
}
