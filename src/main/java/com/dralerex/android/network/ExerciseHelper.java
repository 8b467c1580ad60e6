/*
 * Turns the server's exercises JSON into stored Exercise rows and queues an upload when local
 * exercises have changed. loadExercises calls parseExercises, which builds detached Exercise
 * objects through fillExerciseBaseInfo, then upserts each one into the local table by serverId.
 * pushStaleExercises is the outgoing side: it checks the updateTime-based stale count before
 * queuing a sync command.
 */
package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.JsonHelper;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.superbus.SyncExercisesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseHelper {
    @SuppressWarnings("unused")
    private static final String TAG = ExerciseHelper.class.getSimpleName();


    /**
     * Upserts each item: an existing row with the same serverId is updated in place, otherwise a
     * new one is created. Every copied field overwrites the stored value, null included. The
     * global flag comes from the argument, not the JSON. Returns the saved objects in response
     * order.
     */
    public static List<Exercise> loadExercises(Context context, JSONObject workoutExercisesJson, boolean isGlobalExercise) {
        List<Exercise> sessions = new ArrayList<>();
        try {
            List<Exercise> serverData = ExerciseHelper.parseExercises(workoutExercisesJson, context);
            for (Exercise serverDatum : serverData) {
                Exercise existing = null;
                existing = ExerciseQueries.findExerciseForServerId(context, serverDatum.serverId);
                if (existing == null) existing = new Exercise();
                existing.serverId = serverDatum.serverId;
                existing.name = serverDatum.name;
                existing.description = serverDatum.description;
                existing.muscleGroup = serverDatum.muscleGroup;
                existing.equipment = serverDatum.equipment;
                existing.displayOrder = serverDatum.displayOrder;
                existing.suggestedLbs = serverDatum.suggestedLbs;
                existing.suggestedReps = serverDatum.suggestedReps;
                existing.global = isGlobalExercise;
                ExerciseQueries.save(context, existing);
                sessions.add(existing);
            }
            // The hint preference is set only for a non-empty user (non-global) exercise list.
            if (!isGlobalExercise && !serverData.isEmpty()){
                AppPreferences.getInstance(context).putBoolean("explore_exercises_frag_hint", true);
            }
        } catch (SQLException e) {
            // Checked failures are rethrown unchecked. Rows saved before the failure stay saved,
            // since no transaction is opened here.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return sessions;
    }

    public static List<Exercise> parseExercises(JSONObject json, Context context) throws JSONException {
        List<Exercise> serverData = new ArrayList<>();
        // isNull is true for a missing key as well as for a JSON null, so either case yields an
        // empty list.
        if (!json.isNull("exercises")) {
            JSONArray exercises = json.getJSONArray("exercises");
            int n = exercises.length();
            for (int i = 0; i < n; ++i) {
                // Each array element must be an object; anything else fails the cast.
                JSONObject serverDatum = (JSONObject) exercises.get(i);
                serverData.add(fillExerciseBaseInfo(serverDatum));
            }
        }
        return serverData;
    }

    private static Exercise fillExerciseBaseInfo(JSONObject serverDatum) throws JSONException {
        Exercise exercise = new Exercise();
        // id is required: getInt throws JSONException if it is missing or not numeric.
        exercise.serverId = serverDatum.getInt("id");
        exercise.name = JsonHelper.getStringOrNull(serverDatum, "name");
        exercise.description = JsonHelper.getStringOrNull(serverDatum, "description");
        // valueOf needs an exact constant name. A null or unknown value throws an unchecked
        // exception that the catch clauses in loadExercises do not handle.
        exercise.muscleGroup = MuscleGroup.valueOf(JsonHelper.getStringOrNull(serverDatum, "muscleGroup"));
        exercise.equipment = Equipment.valueOf(JsonHelper.getStringOrNull(serverDatum, "equipment"));
        exercise.displayOrder = JsonHelper.getIntegerOrNull(serverDatum, "displayOrder");
        // The JSON keys reps and lbs map to the suggested fields.
        exercise.suggestedReps = JsonHelper.getIntegerOrNull(serverDatum, "reps");
        exercise.suggestedLbs = JsonHelper.getIntegerOrNull(serverDatum, "lbs");
        return exercise;
    }

    public static void pushStaleExercises(Context context, Long updatedAt) throws SQLException {
        final long staleExercisesCount = ExerciseQueries.getStaleExercisesCount(context, updatedAt);
        // One SyncExercisesCommand is queued however many exercises are stale, whether 1 or 40.
        // None is queued when the count is 0.
        if (staleExercisesCount > 0) {
            BusHelper.submitCommandSync(context, new SyncExercisesCommand());
        }
    }

}
