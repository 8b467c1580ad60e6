package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.JsonHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutsCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "workouts" array onto local Workout rows matched by server ID. It sets a hint flag for
 * non-global loads and broadcasts "WORKOUT_TABLE" after each successful load, even an empty one.
 */
public class WorkoutHelper
{
	private static final String TAG = "WorkoutHelper";

	/**
	 * Loads a list of workouts from a server response.  This function parses the JSON, converts it to workout objects, 
	 * then either modifies the existing workout object in the database if one exists, or saves a new workout object to the database.
	 * 
	 * @param context The application context.
	 * @param response The JSONObject representing the parsed server request.
	 * @param global Whether or not these workouts are global.
	 * @return A list of all parsed and saved workouts.
	 */
	public static List<Workout> loadWorkouts(Context context, JSONObject response, boolean global){
		List<Workout> workouts = new ArrayList<Workout>(); //a list to store all parsed and saved workouts.
		try{
			List<Workout> parsedWorkouts = parseWorkouts(response); //parse the workouts from the response
			for(Workout parsedWorkout : parsedWorkouts){
				//for each parsed (non-saved) workout, try to find a workout in the db with the same server id.
				Workout workout = WorkoutQueries.findWorkoutForServerId(context, parsedWorkout.serverId);

				//if a workout with that id doesn't yet exist, create a new workout, then copy over all values.
				if(workout == null)
					workout = new Workout();
				// Every field is overwritten, so a difficulty left unset by the parser replaces
				// the stored one.
				workout.serverId = parsedWorkout.serverId;
				workout.name = parsedWorkout.name;
				// global comes from the caller rather than the JSON.
				workout.global = global;
				workout.deleted = parsedWorkout.deleted;
				workout.path = parsedWorkout.path;
				workout.difficulty = parsedWorkout.difficulty;

				//save it to the db
				WorkoutQueries.save(context, workout);
				//and add it to the list.
				workouts.add(workout);
			}
			//if we pulled back some workouts and this list isn't a list of global workouts, set a pref to display a hint
			//on the explore workouts fragment.
			if(!global && !parsedWorkouts.isEmpty())
				AppPreferences.getInstance(context).putBoolean("explore_workouts_frag_hint", true);
			
			//notify that the workout table has changed.
			BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");
		} 
		catch(SQLException e){
			// On either exception no broadcast is sent and no hint flag is set, even though
			// earlier workouts were already saved.
			throw new RuntimeException(e);
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return workouts;
	}

	/**
	 * Takes a server request and body and returns a list of parsed workouts.  
	 * Uses {@link WorkoutHelper#fillWorkoutBaseInfo(JSONObject)}
	 * to fill in the base information from the workouts on the server request.
	 * 
	 * @param response The server response body.
	 * @return A list of all parsed workouts.
	 */
	public static List<Workout> parseWorkouts(JSONObject response) throws JSONException{
		List<Workout> workouts = new ArrayList<Workout>();
		// A missing or JSON-null "workouts" key yields an empty list instead of an error.
		if(!response.isNull("workouts")){
			JSONArray workoutsArray = response.getJSONArray("workouts");
			int size = workoutsArray.length();

			for(int i=0; i<size; i++){
				workouts.add(fillWorkoutBaseInfo((JSONObject)workoutsArray.get(i)));
			}
		}
		return workouts; 
	}

	/**
	 * Takes a server response body and returns a new workout object with the relevant information filled in.
	 * 
	 * @param jsonObject The server response body.
	 * @return A parsed workout object.
	 * @throws JSONException 
	 */
	private static Workout fillWorkoutBaseInfo(JSONObject jsonObject) throws JSONException{
		Workout workout = new Workout();
		workout.serverId = jsonObject.getInt("id");
		workout.name = JsonHelper.getStringOrNull(jsonObject, "name");
		// deleted is required. Workouts flagged as deleted are still saved, with the flag kept.
		workout.deleted = jsonObject.getBoolean("deleted");
		workout.path = JsonHelper.getStringOrNull(jsonObject, "path");
		String difficulty = JsonHelper.getStringOrNull(jsonObject, "difficulty");
		// difficulty is optional, but a value that is present must exactly match a
		// Workout.Difficulty constant name, or valueOf throws IllegalArgumentException.
		if(difficulty != null)
			workout.difficulty = Workout.Difficulty.valueOf(difficulty);
		return workout;
	}

	/**
	 * Finds all workouts that are stale (haven't been pushed to the server) and pushes them with a superbus job.
	 * 
	 * @param context The application context.
	 * @param lastSync The timestamp of the last time the user has synced with the server.
	 * @throws SQLException
	 */
	public static void pushStaleWorkouts(Context context, Long lastSync) throws SQLException{
		long count = WorkoutQueries.getStaleWorkoutCount(context, lastSync);
		new StringBuilder("pushStaleWorkouts lastSync = ").append(lastSync).append(" count = ").append(count);
		if(count > 0){
			// Unlike the other sync commands, SyncWorkoutsCommand is constructed with the context.
			BusHelper.submitCommandSync(context, new SyncWorkoutsCommand(context));
		}
	}
}
