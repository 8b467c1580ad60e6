package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.JsonHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.AddEditScheduleCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "schedules" array of a server response onto local Schedule rows matched by server ID,
 * and sends locally changed schedules back up.
 */
public class ScheduleHelper
{
	/**
	 * Loads a list of schedules from a server response.  This function parses the JSON, converts it to Schedule objects, 
	 * then either modifies the existing schedule object in the database if one exists, or saves a new schedule object to the database.
	 *   
	 * @param context The application context.
	 * @param response The JSONObject representing the parsed server request.
	 * @return A list of all parsed and saved schedules.
	 */
	public static List<Schedule> loadSchedules(Context context, JSONObject response){

		List<Schedule> schedules = new ArrayList<Schedule>(); //a list used to return all of the parsed Schedule objects.
		try {
			// The whole array is parsed before anything is saved, so a malformed entry throws
			// before any schedule from this response is written.
			List<Schedule> parsedSchedules = parseSchedules(context, response);
			for(Schedule parsedSchedule : parsedSchedules){
				//for each parsed (non-saved) schedule, try to find a schedule with the same server ID in the db and get it.
				Schedule schedule = ScheduleQueries.findScheduleForServerId(context, parsedSchedule.serverId); 

				//if one doesn't exist, this is a new schedule, so create a new one.
				if(schedule == null)
					schedule = new Schedule();
				//copy over all values
				schedule.serverId = parsedSchedule.serverId;
				// Existing rows are overwritten field by field, so whatever the parser produced
				// for an omitted mask, number or unit replaces the stored value.
				schedule.workout = parsedSchedule.workout;
				schedule.number = parsedSchedule.number;
				schedule.unit = parsedSchedule.unit;
				schedule.endDate = parsedSchedule.endDate;
				schedule.mask = parsedSchedule.mask;
				schedule.scheduleType = parsedSchedule.scheduleType;
				//save the schedule to the db.
				ScheduleQueries.save(context, schedule);
				//add the schedule to the list.
				schedules.add(schedule);
			}
			//if we parsed any schedules, set the agenda fragment hint preference.
			if(!parsedSchedules.isEmpty())
				AppPreferences.getInstance(context).putBoolean("agenda_frag_hint", true);
		} catch (SQLException e) {
			// Both checked exceptions are rethrown unchecked. Rows saved before the failure stay
			// in the database, but no list is returned and the "agenda_frag_hint" flag is not set.
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return schedules;
	}

	/**
	 * Takes a server request and body and returns a list of parsed schedules.  
	 * Uses {@link ScheduleHelper#fillScheduleBaseInfo(Context, JSONObject)}
	 * to fill in the base information from the schedules on the server request.
	 * 
	 * @param context The application context.
	 * @param response The server response body.
	 * @return A list of all parsed schedules.
	 */
	public static List<Schedule> parseSchedules(Context context, JSONObject response) throws SQLException, JSONException{
		List<Schedule> schedules = new ArrayList<Schedule>();

		//if there are any schedules, parse them
		if(!response.isNull("schedules")){
			JSONArray schedulesArray = response.getJSONArray("schedules");
			int size = schedulesArray.length();
			for(int i=0; i< size; i++){
				schedules.add(fillScheduleBaseInfo(context, (JSONObject)schedulesArray.get(i)));
			}
		}
		return schedules;
	}

	/**
	 * 
	 * Takes a server JSON body and processes it into a Schedule object.
	 * 
	 * @param context The application context.
	 * @param scheduleJsonObject The JSON body of the received response.
	 * @return A parsed (but not saved) schedule object.
	 * @throws SQLException
	 * @throws JSONException
	 */
	private static Schedule fillScheduleBaseInfo(Context context, JSONObject scheduleJsonObject) throws SQLException, JSONException{
		Schedule schedule = new Schedule();

		// id, workout and endDate are required; getInt throws JSONException when one is missing or
		// not numeric. The workout is looked up locally by server ID, so it must already be stored
		// for the link to be set.
		schedule.serverId = scheduleJsonObject.getInt("id");
		schedule.workout = WorkoutQueries.findWorkoutForServerId(context, scheduleJsonObject.getInt("workout"));
		schedule.mask = JsonHelper.getIntegerOrNull(scheduleJsonObject, "mask");
		schedule.number = JsonHelper.getIntegerOrNull(scheduleJsonObject, "number");
		schedule.unit = JsonHelper.getIntegerOrNull(scheduleJsonObject, "unit");
		schedule.endDate = scheduleJsonObject.getInt("endDate");
		// Enum.valueOf throws IllegalArgumentException for a name that is not a ScheduleType
		// constant and NullPointerException for a null name. Neither is caught in loadSchedules,
		// so a missing or unknown scheduleType ends the whole load.
		schedule.scheduleType = Schedule.ScheduleType.valueOf(JsonHelper.getStringOrNull(scheduleJsonObject, "scheduleType"));

		return schedule;
	}

	/**
	 * Finds all schedules that are stale (haven't been pushed to the server) and pushes them with a superbus job.
	 * 
	 * @param context The application context.
	 * @param lastSync The timestamp of the last time the user has synced with the server.
	 * @throws SQLException
	 */
	public static void pushStaleSchedules(Context context, Long lastSync) throws SQLException{
		// lastSync is passed to the query exactly as given, including null.
		List<Schedule> schedules = ScheduleQueries.getStaleSchedules(context, lastSync);

		for(Schedule schedule : schedules){
			// Each stale schedule is saved again before its command is built from its localId.
			ScheduleQueries.save(context, schedule);
			// One AddEditScheduleCommand per schedule, keyed by local ID. The other helpers send a
			// single sync command whenever any row is stale.
			BusHelper.submitCommandSync(context, new AddEditScheduleCommand(schedule.localId));
		}
	}
}
