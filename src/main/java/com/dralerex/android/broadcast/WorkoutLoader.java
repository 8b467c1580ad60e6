/*
 * Loads one workout by the id given at construction, returning null without any query when the id
 * is negative. An SQLException is rethrown as a RuntimeException, and the loader is keyed to the
 * workout table name.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;

import java.sql.SQLException;

public final class WorkoutLoader extends BroadcastLoader {

	/**
	 * Boxed, but always set from an int in the constructor, so the >= 0 check can unbox it without
	 * meeting null.
	 */
	private Integer workoutId;

	public WorkoutLoader(Context context, int workoutId) {
		super(context);
		this.workoutId = workoutId;
	}

	@Override
	public Object loadInBackground() {
		return loadWorkout();
	}

	private Workout loadWorkout() {
		Workout workout = null;
		if (workoutId >= 0) {
			try {
				workout = WorkoutQueries.findWorkoutForLocalId(getContext(),
						workoutId);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return workout;
	}

	@Override
	protected String getTableName() {
		return "WORKOUT_TABLE";
	}

}
