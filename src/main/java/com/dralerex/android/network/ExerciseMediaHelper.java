/*
 * Loads exercise media from the server's JSON into the local table and queues uploads for locally
 * changed media. loadExerciseMedia parses the exerciseMedia array into detached ExerciseMedia
 * objects, resolving each one's exercise through the local exercise table, then upserts them by
 * serverId. pushStaleExerciseMedia saves each stale item again and submits one
 * AddEditExerciseMediaCommand per item, using its local id.
 */
package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.analytics.JsonHelper;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.MediaType;
import com.dralerex.android.data.query.ExerciseMediaQueries;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.superbus.AddEditExerciseMediaCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseMediaHelper {

    /**
     * Fields from the server replace the stored ones on every load, the exercise reference
     * included, and results are returned in response order. SQL and JSON failures surface as
     * RuntimeException, and items already saved stay in place.
     */
    public static List<ExerciseMedia> loadExerciseMedia(Context context, JSONObject exerciseMediaJsonObject) {
        List<ExerciseMedia> sessions = new ArrayList<>();
        try {

            List<ExerciseMedia> serverData = parseExerciseMedia(exerciseMediaJsonObject, context);
            for (ExerciseMedia serverDatum : serverData) {
                ExerciseMedia existing = null;
                existing = ExerciseMediaQueries.findExerciseMediaForServerId(context, serverDatum.serverId);
                if (existing == null) existing = new ExerciseMedia();
                existing.serverId = serverDatum.serverId;
                existing.exercise = serverDatum.exercise;
                existing.path = serverDatum.path;
                existing.mediaType = serverDatum.mediaType;
                existing.description = serverDatum.description;
                ExerciseMediaQueries.save(context, existing);
                sessions.add(existing);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return sessions;
    }

    public static List<ExerciseMedia> parseExerciseMedia(JSONObject json, Context context) throws SQLException, JSONException {
        List<ExerciseMedia> serverData = new ArrayList<>();
        // A missing or null exerciseMedia key gives an empty list.
        if (!json.isNull("exerciseMedia")) {
            JSONArray exercises = json.getJSONArray("exerciseMedia");
            int n = exercises.length();
            for (int i = 0; i < n; ++i) {
                JSONObject serverDatum = (JSONObject) exercises.get(i);
                serverData.add(fillExerciseMediaBaseInfo(serverDatum, context));
            }
        }
        return serverData;
    }

    private static ExerciseMedia fillExerciseMediaBaseInfo(JSONObject serverDatum, Context context) throws SQLException, JSONException {
        ExerciseMedia exerciseMedia = new ExerciseMedia();
        exerciseMedia.serverId = serverDatum.getInt("id");
        exerciseMedia.path = JsonHelper.getStringOrNull(serverDatum, "path");
        // Enum.valueOf requires an exact MediaType constant name. A null or unknown name throws an
        // unchecked exception that the catch clauses in loadExerciseMedia do not handle.
        exerciseMedia.mediaType = Enum.valueOf(MediaType.class, JsonHelper.getStringOrNull(serverDatum, "mediaType"));
        // The JSON holds the exercise's server id, so the exercise must already be stored locally
        // for this lookup to find it. Whatever the lookup returns for an unknown id is kept as the
        // reference.
        exerciseMedia.exercise = ExerciseQueries.findExerciseForServerId(context, serverDatum.getInt("exercise"));
        exerciseMedia.description = JsonHelper.getStringOrNull(serverDatum, "description");
        return exerciseMedia;
    }

    public static void pushStaleExerciseMedia(Context context, Long updatedAt) throws SQLException {
        for (ExerciseMedia exerciseMedia : ExerciseMediaQueries.getStaleExerciseMedia(context, updatedAt)) {
            // The save runs before the command is submitted, so the command is built from the id
            // of a row that has just been written.
            ExerciseMediaQueries.save(context, exerciseMedia);
            BusHelper.submitCommandSync(context, new AddEditExerciseMediaCommand(exerciseMedia.id));
        }
    }
}
