/*
 * Sends the workout instance exercises that the stale query finds for the "sync_wie" mark to
 * "schedule/workout/exercises", then saves the server ids that come back. fillParams records the
 * time before querying and puts the rows as JSON under "workoutInstanceExercises". processResponse
 * later reads that time, so it relies on fillParams having run on the same instance. The id
 * updates and the new mark are written in one database transaction.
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
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorkoutInstanceExercisesCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "SyncWIE";
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not part of the serialized command; it is set in fillParams and read
     * back in processResponse.
     */
    private transient long syncStarted;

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
        return "schedule/workout/exercises";
    }

    @Override
    void fillParams(QueryParams params, Context context) throws PermanentException, SQLException {
            syncStarted = System.currentTimeMillis();
            // Reads the stored "sync_wie" mark, which processResponse writes after a non-empty
            // reply.
            List<WorkoutInstanceExercise> list = WorkoutInstanceExerciseQueries.getStaleWorkoutInstanceExercises(context,
                AppPreferences.getInstance(context).getLong("sync_wie"));

        // With nothing stale this throws PermanentException instead of sending an empty array.
        if (list.isEmpty()) {
            throw new PermanentException("Nothing to sync");
        }

        // TypeToken keeps the generic element type, which erasure would remove, for Gson's toJson.
        Type type = new TypeToken<Collection<WorkoutInstanceExercise>>() {
        }.getType();
        params.add("workoutInstanceExercises", new Gson().toJson(list, type));
    }

    @Override
    void processResponse(com.http.client.Response response, final Context context) {
        final String body = response.getBody();

        // Nothing runs for an empty or null body, so "sync_wie" is left as it was.
        if (!TextUtils.isEmpty(body)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    JSONArray jsonArray = new JSONArray(body);

                    // Taken before the stale query. The same value is stamped on every row and
                    // stored as the new "sync_wie".
                    long timeRan = syncStarted;
                    // Each element's "localId" and "id" are read as ints; {"localId":4,"id":57}
                    // with a time of 5000 calls updateServerId(context, 4, 57, 5000).
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int localId = jsonObject.getInt("localId");
                        int serverId = jsonObject.getInt("id");

                        WorkoutInstanceExerciseQueries.updateServerId(context, localId, serverId, timeRan);
                    }
                    // Runs only after every element is handled, so a failure in the loop leaves
                    // the mark unwritten.
                    AppPreferences.getInstance(context).putLong("sync_wie", timeRan);
                    return null;
                }
            }, "Unable to save update workout instance exercises server ids");
        }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command that) {
        return (that instanceof SyncWorkoutInstanceExercisesCommand);
    }
}
