package com.dralerex.android.ui.fragments;

/**
 * Listener used to notify implementing class that user
 * wishes to navigate to an exercise it has just selected.
 */
public interface ExerciseSelectListener {

	/**
	 * Called when the user has selected an exercise.
	 *
	 * @param id the local id of the exercise.
	 */
	public void onExerciseSelected(int id);

	/**
	 * Called with the currently selected search filters.
	 *
	 * @param equipmentFilter name of the selected equipment filter.
	 * @param muscleGroupFilter name of the selected muscle group filter.
	 */
	public void onFiltersSelected(
			String equipmentFilter,
			String muscleGroupFilter);
}
