/*
 * Builds one WorkoutItem per user workout, pairing the workout with its exercises and with its
 * muscle groups ordered by popularity. All queries run inside a single DatabaseHelper transaction.
 * The list is filled from inside the Callable and returned after runInTransaction finishes. The
 * loader is keyed to the workout table name.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.views.WorkoutItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class WorkoutListLoader extends BroadcastLoader {

	public WorkoutListLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		return loadAllWorkouts();
	}

	private List<WorkoutItem> loadAllWorkouts() {
		final List<WorkoutItem> workouts = new ArrayList<WorkoutItem>();

		// workouts is final so the anonymous Callable can add to it. The Callable returns null,
		// and that result is not used here.
		DatabaseHelper.getInstance(getContext()).runInTransaction(
				new Callable<Void>() {

					@Override
					public Void call() throws SQLException {
						for (Workout workout : WorkoutQueries
								.findAllUserWorkouts(getContext())) {
							WorkoutItem item = new WorkoutItem(workout,
									ExerciseQueries.getExercisesInWorkout(
											getContext(), workout.localId),
									WorkoutExerciseQueries
											.getMuscleGroupByPopularity(
													getContext(),
													workout.localId));
							workouts.add(item);
						}

						return null;
					}
				}, "Unable to load Workouts");

		return workouts;
	}

	@Override
	protected String getTableName() {
		return "WORKOUT_TABLE";
	}
}
