package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "workoutInstances" array onto local WorkoutInstance rows matched by server ID, and
 * sends a sync command when local rows are stale.
 */
public class WorkoutInstanceHelper
{

	private static final String TAG = "WorkoutInstanceHelper";

	/**
	 * Loads a list of WorkoutInstances from a server response.  This function parses the JSON, converts it to WorkoutInstance objects, 
	 * then either modifies the existing WorkoutInstance object in the database if one exists, or saves a new WorkoutInstance object to the 
	 * database.
	 * 
	 * @param context The application context.
	 * @param response The JSONObject representing the parsed server request.
	 * @return A list of all parsed and saved WorkoutInstances.
	 */
	public static List<WorkoutInstance> loadWorkoutInstances(Context context, JSONObject response){
		List<WorkoutInstance> workoutInstanceList = new ArrayList<WorkoutInstance>();
		try{
			List<WorkoutInstance> parsedWorkoutInstances = parseWorkoutInstances(response, context);

			for(WorkoutInstance parsedWorkoutInstance : parsedWorkoutInstances){
				WorkoutInstance workoutInstance = WorkoutInstanceQueries.findWorkoutInstanceForServerId(context, parsedWorkoutInstance.serverId);
				if(workoutInstance == null){
					workoutInstance = new WorkoutInstance();
				}
				workoutInstance.serverId = parsedWorkoutInstance.serverId;
				workoutInstance.name = parsedWorkoutInstance.name;
				workoutInstance.day = parsedWorkoutInstance.day;
				workoutInstance.started = parsedWorkoutInstance.started;
				workoutInstance.workout = parsedWorkoutInstance.workout;
				// Whatever the -1 lookups returned for a missing workout or schedule replaces any
				// stored link.
				workoutInstance.schedule = parsedWorkoutInstance.schedule;
				workoutInstance.completed = parsedWorkoutInstance.completed;
				// Here displayOrder comes from the server, unlike the exercise rows, which take
				// the table maximum.
				workoutInstance.displayOrder = parsedWorkoutInstance.displayOrder;
				workoutInstance.finishedTime = parsedWorkoutInstance.finishedTime;

				// The "agenda_frag_hint" key set after this loop is the same one ScheduleHelper
				// sets, so a non-empty load of either turns it on.
				WorkoutInstanceQueries.save(context, workoutInstance);
				workoutInstanceList.add(workoutInstance);
			}
			//if we parsed any workout instances, set the pref indicating that the agenda frag should show the hint.
			if(!parsedWorkoutInstances.isEmpty())
				AppPreferences.getInstance(context).putBoolean("agenda_frag_hint", true);
		}
		catch(SQLException e){
			// On failure, rows saved earlier remain, and the hint flag is not set.
			throw new RuntimeException(e);
		}
		catch(JSONException j){
			throw new RuntimeException(j);
		}

		return workoutInstanceList;
	}

	/**
	 * Takes a server request and body and returns a list of parsed workout instances.
	 * Uses {@link WorkoutInstanceHelper#fillWorkoutInstanceBaseInfo(JSONObject, Context)}
	 * to fill in the base information from the workout instances on the server request.
	 * 
	 * @param response The server response body.
	 * @param context The application context.
	 * @return A list of all parsed workout instances.
	 */
	public static List<WorkoutInstance> parseWorkoutInstances (JSONObject response, Context context) throws SQLException, JSONException{
		List<WorkoutInstance> workoutInstances = new ArrayList<WorkoutInstance>();

		// A missing or JSON-null key yields an empty list.
		if(!response.isNull("workoutInstances")){
			JSONArray workoutInstancesArray = response.getJSONArray("workoutInstances");
			int size = workoutInstancesArray.length();
			for(int i=0; i<size; i++){
				workoutInstances.add(fillWorkoutInstanceBaseInfo((JSONObject)workoutInstancesArray.get(i), context));
			}
		}
		return workoutInstances;
	}

	/**
	 * Takes a server JSON body and processes it into a WorkoutInstance object.
	 * 
	 * @param jsonObject The JSON body of the received response.
	 * @param context The application context.
	 * @return A parsed (but not saved) WorkoutInstance object.
	 * @throws SQLException 
	 * @throws JSONException 
	 */
	private static WorkoutInstance fillWorkoutInstanceBaseInfo(JSONObject jsonObject, Context context) throws SQLException, JSONException{
		WorkoutInstance workoutInstance = new WorkoutInstance();

		workoutInstance.serverId = jsonObject.getInt("id");
		//workout is optional; -1 is looked up when it is missing
		workoutInstance.workout = WorkoutQueries.findWorkoutForServerId(context, jsonObject.optInt("workout", -1));
		// day, name, started, completed, displayOrder and finishedTime are required. Any missing
		// one throws JSONException and ends the whole load.
		workoutInstance.day = jsonObject.getInt("day");
		workoutInstance.name = jsonObject.getString("name");
		workoutInstance.started = jsonObject.getLong("started");
		//schedule is optional as well
		workoutInstance.schedule = ScheduleQueries.findScheduleForServerId(context, jsonObject.optInt("schedule", -1));
		workoutInstance.completed = jsonObject.getBoolean("completed");
		workoutInstance.displayOrder = jsonObject.getInt("displayOrder");
		// finishedTime is required even for instances that are not completed, so the server must
		// always send a number for it.
		workoutInstance.finishedTime = jsonObject.getLong("finishedTime");
		
		return workoutInstance;
	}

	/**
	 * Finds all workout instances that are stale (haven't been pushed to the server) and pushes them with a 
	 * superbus job.
	 * 
	 * @param context The application context.
	 * @param lastSync The timestamp of the last time the user has synced with the server.
	 * @throws SQLException
	 */
	public static void pushStaleWorkoutInstances(Context context, long lastSync) throws SQLException{
		// lastSync is a primitive long here, unlike the boxed Long in the other push methods. A
		// null Long from a caller throws NullPointerException when it is unboxed.
		if(WorkoutInstanceQueries.getStaleWorkoutInstancesCount(context, lastSync) > 0){
			BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
		}
	}
}
