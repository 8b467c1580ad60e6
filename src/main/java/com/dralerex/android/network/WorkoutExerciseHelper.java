package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutExercisesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "workoutExercises" array onto local WorkoutExercise rows matched by server ID, and
 * sends a sync command when local rows are stale.
 */
public class WorkoutExerciseHelper
{
	private static final String TAG = "WorkoutExerciseHelper";

	/**
	 * Loads a list of WorkoutExercises from a server response.  This function parses the JSON, converts it to WorkoutExercise objects, 
	 * then either modifies the existing WorkoutExercise object in the database if one exists, or saves a new WorkoutExercise object to the database.
	 * 
	 * @param context The application context.
	 * @param response The JSONObject representing the parsed server request.
	 * @param global Whether or not these WorkoutExercises are global.
	 * @return A list of all parsed and saved WorkoutExercises.
	 */
	public static List<WorkoutExercise> loadWorkoutExercises(Context context, JSONObject response, boolean global){
		List<WorkoutExercise> workoutExercises = new ArrayList<WorkoutExercise>();
		try{
			List<WorkoutExercise> parsedWorkoutExercises = parseWorkoutExercises(response, context);

			for(WorkoutExercise parsedWorkoutExercise : parsedWorkoutExercises){
				WorkoutExercise workoutExercise = WorkoutExerciseQueries.findWorkoutExerciseForServerId(context, parsedWorkoutExercise.serverId);
				// serverId is copied only for new rows, because an existing row was found by that
				// same ID.
				if(workoutExercise == null){
					workoutExercise = new WorkoutExercise();
					//copy over server id from the parsed object 
					workoutExercise.serverId = parsedWorkoutExercise.serverId;
				}

				workoutExercise.workout = parsedWorkoutExercise.workout;
				workoutExercise.exercise = parsedWorkoutExercise.exercise;
				// global comes from the caller, not the JSON. A row therefore takes the flag of
				// whichever load last touched it.
				workoutExercise.global = global;
				// displayOrder is reset on every load, for existing rows too. It is set to the
				// table maximum as read before this row is saved, and no order is parsed from the
				// JSON.
				workoutExercise.displayOrder = WorkoutExerciseQueries.getMaxDisplayOrder(context);
				workoutExercise.prescribedSets = parsedWorkoutExercise.prescribedSets;

				WorkoutExerciseQueries.save(context, workoutExercise);
				workoutExercises.add(workoutExercise);
			}
		}
		catch(SQLException e){
			// Rows saved before a failure stay in the database, but the caller gets an exception
			// instead of a list.
			throw new RuntimeException(e);
		}
		catch(JSONException je){
			throw new RuntimeException(je);
		}
		return workoutExercises;
	}

	/**
	 * Takes a server request and body and returns a list of parsed workout exercises.
	 * Uses {@link WorkoutExerciseHelper#fillWorkoutExerciseBaseInfo(JSONObject, Context)}
	 * to fill in the base information from the WorkoutExercises on the server request.
	 * 
	 * @param response The server response body.
	 * @return A list of all parsed workout exercises.
	 */
	public static List<WorkoutExercise> parseWorkoutExercises(JSONObject response, Context context) throws SQLException, JSONException{
		List<WorkoutExercise> workoutExercises = new ArrayList<WorkoutExercise>();

		//if there are any workout exercises, parse them
		if(!response.isNull(("workoutExercises"))){
			JSONArray workoutExercisesArray = response.getJSONArray("workoutExercises");
			int size = workoutExercisesArray.length();
			for(int i=0; i< size; i++){
				workoutExercises.add(fillWorkoutExerciseBaseInfo((JSONObject)workoutExercisesArray.get(i),context));
			}
		}
		return workoutExercises;
	}

	/**
	 * Takes a server JSON body and processes it into a WorkoutExercise object.
	 * 
	 * @param jsonObject The JSON body of the received response.
	 * @param context The application context.
	 * @return A parsed (but not saved) WorkoutExercise object.
	 * @throws SQLException 
	 * @throws JSONException 
	 */
	private static WorkoutExercise fillWorkoutExerciseBaseInfo(JSONObject jsonObject, Context context) throws SQLException, JSONException{
		WorkoutExercise workoutExercise = new WorkoutExercise();

		workoutExercise.serverId = jsonObject.getInt("id");
		// Exercise and workout are resolved to local objects by server ID. Both must already be
		// stored locally for these links to be set.
		workoutExercise.exercise = ExerciseQueries.findExerciseForServerId(context, jsonObject.getInt("exercise"));
		workoutExercise.workout = WorkoutQueries.findWorkoutForServerId(context, jsonObject.getInt("workout"));

		//prescribed sets are optional.
		if(!jsonObject.isNull("prescribedSets")){
			workoutExercise.prescribedSets = jsonObject.getString("prescribedSets");
		}
		return workoutExercise;
	}

	/**
	 * Finds all workout exercises that are stale (haven't been pushed to the server) and pushes them with a superbus job.
	 * 
	 * @param context The application context.
	 * @param lastSync The timestamp of the last time the user has synced with the server.
	 * @throws SQLException
	 */
	public static void pushStaleWorkoutExercises(Context context, Long lastSync) throws SQLException{
		// The command carries no IDs. The count only decides whether a single command covering all
		// stale rows is needed.
		if(WorkoutExerciseQueries.getStaleWorkoutExercisesCount(context, lastSync) > 0){
			BusHelper.submitCommandSync(context, new SyncWorkoutExercisesCommand());
		}
	}
}
