/*
 * Passes the local id of the given instance's schedule to WorkoutInstanceQueries.removeScheduled.
 * It throws IllegalArgumentException when the instance has no schedule, and rethrows any
 * SQLException unchecked.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;

import java.sql.SQLException;

public class UpdateScheduleRunnable implements Runnable {
	private WorkoutInstance workoutInstance;
	private Context context;

	public UpdateScheduleRunnable(Context context, WorkoutInstance instance){
		this.context = context;
		this.workoutInstance = instance;
	}

	@Override
	public void run() {
		try {
            // Precondition: the schedule must be set, because its localId is read on the next
            // line.
            if(workoutInstance.schedule == null){
                throw new IllegalArgumentException("No schedule found in WorkoutInstance");
            }
            WorkoutInstanceQueries.removeScheduled(context, workoutInstance.schedule.localId);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
