package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExercisesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "workoutInstanceExercises" array onto local rows matched by server ID, and sends a sync
 * command when local rows are stale.
 */
public class WorkoutInstanceExerciseHelper
{
	private static final String TAG = "WorkoutInstanceExerciseHelper";

	/**
	 * Loads a list of WorkoutInstanceExercises from a server response.  This function parses the JSON, converts it to 
	 * WorkoutInstanceExercise objects, then either modifies the existing WorkoutInstanceExercise object in the 
	 * database if one exists, or saves a new WorkoutInstanceExercise object to the database.
	 * 
	 * @param context The application context.
	 * @param response The JSONObject representing the parsed server request.
	 * @return A list of all parsed and saved WorkoutInstanceExercises.
	 */
	public static List<WorkoutInstanceExercise> loadWorkoutInstanceExercises(Context context, JSONObject response){
		List<WorkoutInstanceExercise> workoutInstanceExerciseList = new ArrayList<WorkoutInstanceExercise>();
		try{
			List<WorkoutInstanceExercise> parsedWorkoutInstanceExercises = parseWorkoutInstanceExercises(response, context);

			for(WorkoutInstanceExercise parsedWorkoutInstanceExercise : parsedWorkoutInstanceExercises){
				// Matching on server ID means a repeated load updates existing rows in place
				// instead of adding duplicates.
				WorkoutInstanceExercise workoutInstanceExercise = WorkoutInstanceExerciseQueries.findWorkoutInstanceExerciseForServerId(context, parsedWorkoutInstanceExercise.serverId);
				if(workoutInstanceExercise == null)
					workoutInstanceExercise = new WorkoutInstanceExercise();
				workoutInstanceExercise.serverId = parsedWorkoutInstanceExercise.serverId;
				workoutInstanceExercise.exercise = parsedWorkoutInstanceExercise.exercise;
				workoutInstanceExercise.workoutInstance = parsedWorkoutInstanceExercise.workoutInstance;
				// Like workout exercises, the order is reset on every load to the current table
				// maximum, read before this row is saved. It is not taken from the JSON.
				workoutInstanceExercise.displayOrder = WorkoutInstanceExerciseQueries.getMaxDisplayOrder(context);

				WorkoutInstanceExerciseQueries.save(context, workoutInstanceExercise);
				workoutInstanceExerciseList.add(workoutInstanceExercise);
			}
		}
		catch(SQLException e){
			// Rows saved before a failure remain, but the caller receives an exception instead of
			// the list.
			throw new RuntimeException(e);
		}
		catch(JSONException j){
			throw new RuntimeException(j);
		}

		return workoutInstanceExerciseList;
	}

	/**
	 * Takes a server request and body and returns a list of parsed workout instance exercises.
	 * Uses {@link WorkoutInstanceExerciseHelper#fillWorkoutInstanceExerciseBaseInfo(JSONObject, Context)}
	 * to fill in the base information from the WorkoutInstanceExercises on the server request.
	 * 
	 * @param response The server response body.
	 * @param context The application context.
	 * @return A list of all parsed workout instance exercises.
	 */
	public static List<WorkoutInstanceExercise> parseWorkoutInstanceExercises(JSONObject response, Context context) throws SQLException, JSONException{
		List<WorkoutInstanceExercise> workoutInstanceExercises = new ArrayList<WorkoutInstanceExercise>();

		// A missing or JSON-null key yields an empty list.
		if(!response.isNull("workoutInstanceExercises")){
			JSONArray workoutInstanceExercisesArray = response.getJSONArray("workoutInstanceExercises");
			int size = workoutInstanceExercisesArray.length();
			for(int i=0; i<size; i++){
				workoutInstanceExercises.add(fillWorkoutInstanceExerciseBaseInfo((JSONObject)workoutInstanceExercisesArray.get(i), context));
			}
		}

		return workoutInstanceExercises;
	}

	/**
	 * Takes a server JSON body and processes it into a WorkoutInstanceExercise object.
	 * 
	 * @param jsonObject The JSON body of the received response.
	 * @param context The application context.
	 * @return A parsed (but not saved) WorkoutInstanceExercise object.
	 * @throws SQLException 
	 * @throws JSONException 
	 */
	private static WorkoutInstanceExercise fillWorkoutInstanceExerciseBaseInfo(JSONObject jsonObject, Context context) throws SQLException, JSONException{
		WorkoutInstanceExercise workoutInstanceExercise = new WorkoutInstanceExercise();

		workoutInstanceExercise.serverId = jsonObject.getInt("id");
		// id, exercise and workoutInstance are all required. The exercise and workout instance
		// must already be stored locally for these lookups to link them.
		workoutInstanceExercise.exercise = ExerciseQueries.findExerciseForServerId(context, jsonObject.getInt("exercise"));
		workoutInstanceExercise.workoutInstance = WorkoutInstanceQueries.findWorkoutInstanceForServerId(context, jsonObject.getInt("workoutInstance"));

		return workoutInstanceExercise;
	}

	/**
	 * Finds all workout instance exercises that are stale (haven't been pushed to the server) and pushes them with a 
	 * superbus job.
	 * 
	 * @param context The application context.
	 * @param lastSync The timestamp of the last time the user has synced with the server.
	 * @throws SQLException
	 */
	public static void pushStaleWorkoutInstanceExercises(Context context, Long lastSync) throws SQLException{
		// One command with no arguments covers every stale row. The count only decides whether to
		// send it.
		if(WorkoutInstanceExerciseQueries.getStaleWorkoutInstancesCount(context, lastSync) > 0){
			BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExercisesCommand());
		}
	}
}
