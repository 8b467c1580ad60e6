/*
 * Callbacks for selecting an exercise and for removing or changing a workout instance item.
 */
package com.dralerex.android.ui.views;

import com.dralerex.android.data.Exercise;

public interface ExerciseCardListener {
	
	public void onExerciseSelected(Exercise exercise);
	
	public void onWorkoutInstanceRemoved(WorkoutInstanceItem workoutInstanceItem);

	public void onWorkoutInstanceChanged(WorkoutInstanceItem workoutInstanceItem);

}
