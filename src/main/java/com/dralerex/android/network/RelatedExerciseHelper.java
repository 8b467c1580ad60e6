/*
 * Stores the server's related-exercise pairs, each linking a parent exercise and a child exercise.
 * parseRelatedExercises reads the relatedExercises array and resolves both ends against the local
 * exercise table. loadRelatedExercises then inserts the pairs that are not yet stored.
 */
package com.dralerex.android.network;

import android.content.Context;

import com.dralerex.android.data.RelatedExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.RelatedExerciseQueries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedExerciseHelper {

    /**
     * Matches on id, which holds the server's id directly as the row id. An existing pair is
     * returned as stored and its parent and child are never updated, so only new pairs are saved.
     * Failures are rethrown as RuntimeException.
     */
    public static List<RelatedExercise> loadRelatedExercises(Context context, JSONObject relatedExercisesObject) {
        List<RelatedExercise> sessions = new ArrayList<>();
        try {
            List<RelatedExercise> serverData = parseRelatedExercises(relatedExercisesObject, context);
            for (RelatedExercise serverDatum : serverData) {
                RelatedExercise existing = RelatedExerciseQueries.findRelatedExerciseForId(context, serverDatum.id);
                if (existing == null) {
                    existing = new RelatedExercise();
                    existing.id = serverDatum.id;
                    existing.childExercise = serverDatum.childExercise;
                    existing.parentExercise = serverDatum.parentExercise;
                    RelatedExerciseQueries.save(context, existing);
                }
                sessions.add(existing);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return sessions;
    }

    public static List<RelatedExercise> parseRelatedExercises(JSONObject json, Context context) throws SQLException, JSONException {
        List<RelatedExercise> serverData = new ArrayList<>();
        // A missing or null relatedExercises key yields an empty list.
        if (!json.isNull("relatedExercises")) {
            JSONArray exercises = json.getJSONArray("relatedExercises");
            int n = exercises.length();
            for (int i = 0; i < n; ++i) {
                JSONObject serverDatum = (JSONObject) exercises.get(i);
                serverData.add(fillRelatedExercisesBaseInfo(serverDatum, context));
            }
        }
        return serverData;
    }

    private static RelatedExercise fillRelatedExercisesBaseInfo(JSONObject serverDatum, Context context) throws SQLException, JSONException {
        RelatedExercise relatedExercise = new RelatedExercise();
        relatedExercise.id = serverDatum.getInt("id");
        // Both ends are looked up by their server ids, so the exercises must be loaded first for
        // these references to resolve.
        relatedExercise.parentExercise = ExerciseQueries.findExerciseForServerId(context, serverDatum.getInt("parentExercise"));
        relatedExercise.childExercise = ExerciseQueries.findExerciseForServerId(context, serverDatum.getInt("childExercise"));
        return relatedExercise;
    }
}
