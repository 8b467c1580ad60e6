/*
 * Loads one workout instance by the local id given at construction. A negative id skips the query
 * and yields null, and an SQLException is rethrown as a RuntimeException. The loader is keyed to
 * the workout-instance table name.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;

import java.sql.SQLException;

public final class WorkoutInstanceLoader extends BroadcastLoader {

	private Integer localId;

	public WorkoutInstanceLoader(Context context, int localId) {
		super(context);
		this.localId = localId;
	}

	@Override
	public Object loadInBackground() {
		return loadWorkoutInstance();
	}

	private WorkoutInstance loadWorkoutInstance() {
		WorkoutInstance workoutInstance = null;
		// Negative ids, such as -1, mean there is nothing to load, so the loader returns null.
		if (localId >= 0) {
			try {
				workoutInstance = WorkoutInstanceQueries.findForLocalId(
						getContext(), localId);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return workoutInstance;
	}

	@Override
	protected String getTableName() {
		return "WORKOUT_INSTANCE_TABLE";
	}

}
