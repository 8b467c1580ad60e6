/*
 * Callback interface for reporting actions on workout instances and on list positions, plus a
 * refresh request, to whatever implements it.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.WorkoutInstance;

public interface WorkoutInstanceListener {
	void onWorkoutSelected(WorkoutInstance workout);
	void onWorkoutDeleted(WorkoutInstance workout);
	void onWorkoutEdited(WorkoutInstance workout);
	void onPositionSelected(int position);
	void onPositionLongPressed(int position);
	void onPositionChanged(int position);
	void onRefresh();
}
