/*
 * Loader that builds a WorkoutPerformancePayload for one workout instance in the background:
 * whether any sets exist for it, plus the instance itself, both queried with the application
 * context. A SQLException is rethrown as unchecked, not swallowed.
 */
package com.dralerex.android;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;

import java.sql.SQLException;

final class WorkoutPerformanceLoader extends BroadcastLoader {

    private final int workoutInstanceId;

    @Override
    public final Object loadInBackground() {
        return loadPerformancePayload();
    }

    public WorkoutPerformanceLoader(Context context, int workoutInstanceId) {
        super(context);
        this.workoutInstanceId = workoutInstanceId;
    }

    private WorkoutPerformancePayload loadPerformancePayload(){
    	new StringBuilder("loadInBackground workoutInstanceId = ")
				.append(workoutInstanceId);
		WorkoutPerformancePayload payload = new WorkoutPerformancePayload();
		try {
			Context appContext = getContext().getApplicationContext();
			// Only the size matters here, and an empty list gives false.
			payload.hasSets = WorkoutInstanceExerciseSetQueries
					.findForWorkoutInstance(appContext, workoutInstanceId)
					.size() > 0;
			payload.workoutInstance = WorkoutInstanceQueries
					.findForLocalId(appContext, workoutInstanceId);
		} 
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return payload;
    }
    
    @Override
    protected final String getTableName() {
    	return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
    }
}
