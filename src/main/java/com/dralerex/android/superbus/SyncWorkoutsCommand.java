/*
 * Sends locally changed workouts to the server and records the server ids it returns. fillParams
 * reads the last sync time, loads the workouts changed since then and adds them to the request as
 * one JSON array. processResponse then writes each returned id onto its local row and moves the
 * stored sync time forward. The start time taken in fillParams is kept in a field so
 * processResponse can use it, so fillParams must run first on the same object.
 */
package com.dralerex.android.superbus;

import android.content.Context;
import android.text.TextUtils;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorkoutsCommand extends AbstractBaseNetworkCommand {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "SyncWorkoutsCommand";

    /**
     * Set in fillParams and read in processResponse. Being transient, it is not serialized with
     * the command, so a deserialized copy holds 0 until fillParams runs again.
     */
    private transient long syncStartTime;

    public SyncWorkoutsCommand(){}

    public SyncWorkoutsCommand(Context context){
    }

    @Override
    public void callCommand(Context context) throws PermanentException, TransientException {
        super.callCommand(context);
    }

    @Override
    public void onSuccess(Context context) {
        super.onSuccess(context);
    }

    @Override
    String getPath() {
        return "workouts";
    }

    @Override
    void fillParams(QueryParams params, final Context context) throws PermanentException, SQLException {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // The cutoff for the stale query, which processResponse advances after a successful
        // response.
        long lastSync = prefs.getLong("sync_w");
        // Taken before the stale query runs, so the saved cutoff is the moment the query began,
        // not the moment the response arrived.
        syncStartTime = System.currentTimeMillis();
        List<Workout> workouts = WorkoutQueries.getStaleWorkouts(context, lastSync);
        // With no changed workouts, the command stops with a PermanentException instead of sending
        // an empty array.
        if (workouts.isEmpty()) {
            throw new PermanentException("Nothing to sync");
        }

        // Gson is given the generic Collection<Workout> type, so each element is serialized as a
        // Workout.
        Type listType = new TypeToken<Collection<Workout>>(){}.getType();
        String workoutsJson = new Gson().toJson(workouts, listType);
        params.add("workouts", workoutsJson);
    }

    @Override
    void processResponse(com.http.client.Response response, final Context context) {
        final String responseBody = response.getBody();
        if (!TextUtils.isEmpty(responseBody)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    // Every row in this response is stamped with the same start time that later
                    // becomes the new cutoff.
                    long updateTime = syncStartTime;
                    // The body must be a JSON array of objects, each with an integer "localId" and
                    // "id"; a body in another shape throws JSONException out of call().
                    JSONArray idsArray = new JSONArray(responseBody);
                    for (int i = 0; i < idsArray.length(); i++) {
                        JSONObject idsObject = idsArray.getJSONObject(i);
                        // Maps the local row to its server id. For example,
                        // {"localId":7,"id":1203} gives local workout 7 the server id 1203.
                        WorkoutQueries.updateServerId(context, idsObject.getInt("localId"), idsObject.getInt("id"), updateTime);
                        new StringBuilder("processResponse workout ").append(idsObject.getInt("localId")).append(" updateTime = ").append(updateTime);
                    }
                    AppPreferences prefs = AppPreferences.getInstance(context);
                    // Written inside the same callable, after all ids are saved. An empty body
                    // skips this block, so the cutoff stays where it was.
                    prefs.putLong("sync_w", updateTime);
                    return null;
                }
            }, "Unable to save update workout server ids");
        }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command workerCommand) {
        // Any two sync commands count as the same, since each queries its own workouts when run.
        return (workerCommand instanceof SyncWorkoutsCommand);
    }

}
