/*
 * Sends one schedule to "schedules" as a POST through the base command. fillParams reads the
 * schedule and its workout and requires the workout to have a server id. It then sends the common
 * fields, plus number and unit for an EVERY schedule or mask for any other type. processResponse
 * reads the schedule again and, if it had no server id, saves the response body as that id.
 * scheduleId must be set through the int constructor, because both hooks look it up.
 */
package com.dralerex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Schedule.ScheduleType;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutQueries;

import java.sql.SQLException;

public class AddEditScheduleCommand extends AbstractBaseNetworkCommand {

	private static final String TAG = "AddEditScheduleCommand";
	
	/**
	 * The local schedule key; the no-argument constructor leaves it null.
	 */
	Integer scheduleId;
	
	public AddEditScheduleCommand() {}
	
	public AddEditScheduleCommand(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	@Override
	public void callCommand(Context appContext) throws PermanentException, TransientException {
		super.callCommand(appContext);
	}

	@Override
	public void onSuccess(Context appContext) {
		super.onSuccess(appContext);
	}

	@Override
	String getPath() {
		return "schedules";
	}
	

	@Override
	void fillParams(QueryParams params, Context appContext) throws PermanentException, SQLException {
		Schedule schedule = ScheduleQueries.findScheduleForLocalId(appContext, scheduleId);
		// Schedules not yet on the server go out with serverId -1, so a new row sends "-1".
		int serverId = schedule.serverId != null ? schedule.serverId : -1;
		
		Workout workout = WorkoutQueries.findWorkoutForLocalId(appContext, schedule.workout.localId);
		// The workout must already have a server id; otherwise PermanentException is thrown and no request is made.
		if (workout.serverId == null) {
			throw new PermanentException("Workout does not exist on server: workout=" + workout.serverId);
		}

		// The workout goes by its server id, and the enum and time fields go as their toString
		// text.
		params.add("serverId", Integer.toString(serverId))
			.add("endDate", schedule.endDate.toString())
			.add("workout", workout.serverId.toString())
			.add("scheduleType", schedule.scheduleType.toString())
			.add("updateTime", schedule.updateTime.toString());
		
		// The type chooses the extra fields: EVERY adds number and unit, and every other type adds
		// only mask.
		if (schedule.scheduleType == ScheduleType.EVERY) {
			params.add("number", schedule.number.toString());
			params.add("unit", schedule.unit.toString());
		} else {
			params.add("mask", schedule.mask.toString());
		}
	}

	@Override
	void processResponse(com.http.client.Response response, Context appContext) throws SQLException {
		Schedule schedule = ScheduleQueries.findScheduleForLocalId(appContext, scheduleId);
		
		// Only the first successful push of a new schedule records an id; later edits keep the id
		// already stored.
		if (schedule.serverId == null) {
			schedule.serverId = Integer.valueOf(response.getBody());
			ScheduleQueries.save(appContext, schedule);
		}
	}

	@Override
	public String logSummary() {
		return "AddEditScheduleCommand[scheduleId=" + scheduleId + "]";
	}

	@Override
	public boolean same(Command b_2Command) {
		if (b_2Command instanceof AddEditScheduleCommand) {
			AddEditScheduleCommand that = (AddEditScheduleCommand) b_2Command;
			// Commands for the same local schedule id count as the same.
			return this.scheduleId.equals(that.scheduleId);
		}
		return false;
	}
}
