/*
 * For the day display order given at construction, builds a list of WorkoutInstanceItem entries,
 * one per workout instance. Each entry holds the instance, its exercises, the sets recorded for
 * each exercise, and an expanded flag. If an instance has no stored exercises, in-memory exercise
 * entries are built from either the workout definition or the instance's own exercises, each with
 * an empty set list. An SQLException aborts the whole load as a RuntimeException. The loader is
 * keyed to the workout-instance table name and also adds the exercise-table action to its filter.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.content.IntentFilter;

import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DayWorkoutsLoader extends BroadcastLoader {

	/**
	 * Display order of the day whose instances are loaded; it is fixed at construction.
	 */
	private int dayDisplayOrder;

	public DayWorkoutsLoader(Context context, int dayDisplayOrder) {
		super(context);
		this.dayDisplayOrder = dayDisplayOrder;
	}

	@Override
	public Object loadInBackground() {
		return loadDayWorkouts();
	}

	private List<WorkoutInstanceItem> loadDayWorkouts() {
		List<WorkoutInstanceItem> dayWorkouts = new ArrayList<WorkoutInstanceItem>();
		try {
			List<WorkoutInstance> workoutInstances = WorkoutInstanceQueries
					.findAllWorkoutInstancesForDayByDisplayOrder(getContext(),
							dayDisplayOrder);
			for (WorkoutInstance workoutInstance : workoutInstances) {
				WorkoutInstanceItem item = new WorkoutInstanceItem();

				List<WorkoutInstanceExercise> exercises = WorkoutInstanceExerciseQueries
						.findForWorkoutInstance(getContext(),
								workoutInstance.localId);
				HashMap<WorkoutInstanceExercise, List<WorkoutInstanceExerciseSet>> setsByExercise = new HashMap<WorkoutInstanceExercise, List<WorkoutInstanceExerciseSet>>();

				// No exercise rows are stored for this instance, so entries are built in memory.
				// If started is 0, the exercises come from the workout definition; otherwise they
				// come from the exercises found for the instance.
				if (exercises.isEmpty()) {
					List<Exercise> ex = workoutInstance.started == 0 ? ExerciseQueries
							.getExercisesInWorkout(getContext(),
									workoutInstance.workout.localId)
							: ExerciseQueries.findExercisesForWorkoutInstance(
									getContext(), workoutInstance.localId);

					for (Exercise exercise : ex) {
						WorkoutInstanceExercise workoutInstanceExercise = new WorkoutInstanceExercise();
						workoutInstanceExercise.workoutInstance = workoutInstance;
						workoutInstanceExercise.exercise = exercise;
						// Copies the exercise's display order so that the built entries keep its
						// ordering.
						workoutInstanceExercise.displayOrder = exercise.displayOrder;
						exercises.add(workoutInstanceExercise);
						// Built entries have no sets yet, so each one maps to an empty list rather
						// than being missing from the map.
						setsByExercise.put(workoutInstanceExercise,
								new ArrayList<WorkoutInstanceExerciseSet>());
					}

				} else {
					// Collect the data for the sets per exercise.
					for (WorkoutInstanceExercise workoutInstanceExercise : exercises) {
						// One query per stored exercise fetches the sets recorded for it.
						List<WorkoutInstanceExerciseSet> sets = WorkoutInstanceExerciseSetQueries
								.findForWorkoutInstanceExercise(getContext(),
										workoutInstanceExercise);
						setsByExercise.put(workoutInstanceExercise, sets);
					}
				}

				// Collect the data from the workoutInstance and exercises/sets.
				item.workoutInstance = workoutInstance;
				item.exercises = exercises;
				item.setsByExercise = setsByExercise;

				// Whether any sets have been recorded for this workout instance
				item.expanded = 0 < WorkoutInstanceExerciseSetQueries
						.findForWorkoutInstance(getContext(),
								workoutInstance.localId).size();

				dayWorkouts.add(item);
			}

		} catch (SQLException e) {
			// SQLException is checked, so it is wrapped to fit loadInBackground's signature. Items
			// built before the failure are discarded.
			throw new RuntimeException(e);
		}

		return dayWorkouts;
	}

	@Override
	protected String getTableName() {
		return "WORKOUT_INSTANCE_TABLE";
	}

	@Override
	protected IntentFilter createIntentFilter() {
		// Keeps the actions of the base filter and adds the exercise-table name as a further
		// action, so broadcasts carrying either action match.
		IntentFilter filter = super.createIntentFilter();
		filter.addAction("WORKOUT_INSTANCE_EXERCISE_TABLE");
		return filter;
	}

}
