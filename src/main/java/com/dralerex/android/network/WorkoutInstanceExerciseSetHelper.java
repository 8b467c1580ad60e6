package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExerciseSetsCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "workoutInstanceExerciseSets" array onto local set rows matched by server ID, and sends
 * a sync command when local sets are stale.
 */
public class WorkoutInstanceExerciseSetHelper
{
	private final static String TAG = "WIESHelper";
	/**
	 * Loads a list of WorkoutInstanceExerciseSets from a server response.  This function parses the JSON, converts it to 
	 * WorkoutInstanceExerciseSet objects, then either modifies the existing WorkoutInstanceExerciseSet object in the 
	 * database if one exists, or saves a new WorkoutInstanceExerciseSet object to the database.
	 * 
	 * @param context The application context.
	 * @param response The JSONObject representing the parsed server request.
	 * @return A list of all parsed and saved WorkoutInstanceExerciseSets.
	 */
	public static List<WorkoutInstanceExerciseSet> loadWorkoutInstanceExerciseSets(Context context, JSONObject response){
		List<WorkoutInstanceExerciseSet> workoutInstanceExerciseSets = new ArrayList<WorkoutInstanceExerciseSet>();
		try{
			List<WorkoutInstanceExerciseSet> parsedWorkoutInstanceExerciseSets = parseWorkoutInstanceExerciseSets(response, context);

			for(WorkoutInstanceExerciseSet parsedWorkoutInstanceExerciseSet : parsedWorkoutInstanceExerciseSets){
				new StringBuilder("loadWorkoutInstanceExerciseSets : workoutInstanceExerciseSet = ").append(parsedWorkoutInstanceExerciseSet.toString());
				WorkoutInstanceExerciseSet workoutInstanceExerciseSet = WorkoutInstanceExerciseSetQueries.findWorkoutInstanceExerciseSetForServerId(context, parsedWorkoutInstanceExerciseSet.serverId);
				if(workoutInstanceExerciseSet == null)
					workoutInstanceExerciseSet = new WorkoutInstanceExerciseSet();

				// Every measured value replaces the stored one outright. Server data is never
				// merged with local edits.
				workoutInstanceExerciseSet.serverId = parsedWorkoutInstanceExerciseSet.serverId;
				workoutInstanceExerciseSet.workoutInstanceExercise = parsedWorkoutInstanceExerciseSet.workoutInstanceExercise;

				workoutInstanceExerciseSet.weightRaw = parsedWorkoutInstanceExerciseSet.weightRaw;
				workoutInstanceExerciseSet.reps = parsedWorkoutInstanceExerciseSet.reps;
				workoutInstanceExerciseSet.saveTime = parsedWorkoutInstanceExerciseSet.saveTime;
				workoutInstanceExerciseSet.duration = parsedWorkoutInstanceExerciseSet.duration;
				workoutInstanceExerciseSet.distance = parsedWorkoutInstanceExerciseSet.distance;

				WorkoutInstanceExerciseSetQueries.save(context, workoutInstanceExerciseSet);
				workoutInstanceExerciseSets.add(workoutInstanceExerciseSet);
			}
		}
		catch(SQLException e){
			// Sets saved before a failure stay in the database, but no list is returned.
			throw new RuntimeException(e);
		}
		catch(JSONException j){
			throw new RuntimeException(j);
		}

		return workoutInstanceExerciseSets;
	}

	/**
	 * Takes a server request and body and returns a list of parsed workout instance exercise sets.
	 * Uses {@link WorkoutInstanceExerciseSetHelper#fillWorkoutInstanceExerciseSetBaseInfo(JSONObject, Context)}
	 * to fill in the base information from the workout instance exercise sets on the server request.
	 * 
	 * @param response The server response body.
	 * @param context The application context.
	 * @return A list of all parsed workout instance exercise sets.
	 */
	public static List<WorkoutInstanceExerciseSet> parseWorkoutInstanceExerciseSets(JSONObject response, Context context) throws SQLException, JSONException{
		List<WorkoutInstanceExerciseSet> workoutInstanceExerciseSets = new ArrayList<WorkoutInstanceExerciseSet>();

		// A missing or JSON-null key yields an empty list.
		if(!response.isNull("workoutInstanceExerciseSets")){
			JSONArray workoutInstanceExerciseSetsArray = response.getJSONArray("workoutInstanceExerciseSets");
			int size = workoutInstanceExerciseSetsArray.length();
			for(int i=0; i<size; i++){
				// One malformed entry throws here and discards every set parsed so far, before any
				// is saved.
				WorkoutInstanceExerciseSet parsedSet = fillWorkoutInstanceExerciseSetBaseInfo((JSONObject)workoutInstanceExerciseSetsArray.get(i), context);
				new StringBuilder("parseWorkoutInstanceExerciseSets : parsed set = ").append(parsedSet);
				workoutInstanceExerciseSets.add(parsedSet);
			}
		}
		return workoutInstanceExerciseSets;
	}

	/**
	 * Takes a server JSON body and processes it into a WorkoutInstanceExerciseSet object.
	 * 
	 * @param jsonObject The JSON body of the received response.
	 * @param context The application context.
	 * @return A parsed (but not saved) WorkoutInstanceExerciseSet object.
	 * @throws SQLException 
	 * @throws JSONException 
	 */
	private static WorkoutInstanceExerciseSet fillWorkoutInstanceExerciseSetBaseInfo(JSONObject jsonObject, Context context) throws SQLException, JSONException{
		WorkoutInstanceExerciseSet workoutInstanceExerciseSet = new WorkoutInstanceExerciseSet();

		workoutInstanceExerciseSet.serverId = jsonObject.getInt("id");
		// The parent workout instance exercise is looked up locally by server ID. It must already
		// be stored for the set to be linked.
		workoutInstanceExerciseSet.workoutInstanceExercise = WorkoutInstanceExerciseQueries.findWorkoutInstanceExerciseForServerId(context, jsonObject.getInt("workoutInstanceExercise"));

		// weight is required. It is read as a double and narrowed to float, so 102.123456789 is
		// kept as about 102.12346.
		workoutInstanceExerciseSet.weightRaw = (float) jsonObject.getDouble("weight");
		// reps and saveTime are required; a missing one throws JSONException.
		workoutInstanceExerciseSet.reps = jsonObject.getInt("reps");
		workoutInstanceExerciseSet.saveTime = jsonObject.getLong("saveTime");
		// duration and distance are optional. optLong gives 0 when the value is missing or not
		// numeric, and optDouble gives NaN, so a missing distance is stored as NaN rather than 0.
		workoutInstanceExerciseSet.duration = jsonObject.optLong("duration");
		workoutInstanceExerciseSet.distance = jsonObject.optDouble("distance");

		return workoutInstanceExerciseSet;
	}

	/**
	 * Finds all workout instance exercise sets that are stale (haven't been pushed to the server) and pushes them with a 
	 * superbus job.
	 * 
	 * @param context The application context.
	 * @param lastSync The timestamp of the last time the user has synced with the server.
	 * @throws SQLException
	 */
	public static void pushStaleWorkoutInstanceExerciseSets(Context context, Long lastSync) throws SQLException{
		// A single command with no arguments covers all stale sets.
		if(WorkoutInstanceExerciseSetQueries.getStaleSetsCount(context, lastSync) > 0){
			BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExerciseSetsCommand());
		}
	}
}
