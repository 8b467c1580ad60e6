/*
 * Posts the workout instances that the stale query returns for the "sync_wi" mark to
 * "schedule/workouts", then stores the server ids assigned in the reply. fillParams records
 * timeFilled, runs the query and serializes the rows under "workoutInstances". processResponse
 * reads timeFilled back, which only holds a value if fillParams ran earlier on this instance. All
 * id updates and the new "sync_wi" value are written in one database transaction.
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
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorkoutInstancesCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "SyncWICommand";
    private static final long serialVersionUID = 1L;

    // Time at which fillParams read the stale rows; becomes the next "sync_wi" mark.
    private transient long timeFilled;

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
        return "schedule/workouts";
    }

    @Override
    void fillParams(QueryParams params, Context context) throws PermanentException, SQLException {
        // Set before the query runs; because the field is transient, the value is lost if the
        // command is serialized.
        timeFilled = System.currentTimeMillis();
        // The mark is the timeFilled value that an earlier processResponse stored.
        List<WorkoutInstance> list = WorkoutInstanceQueries.getStaleWorkoutInstances(context,
                AppPreferences.getInstance(context).getLong("sync_wi"));

        // With nothing stale this throws PermanentException rather than posting an empty array.
        if (list.isEmpty()) {
            throw new PermanentException("Nothing to sync");
        }

        // The TypeToken subclass records Collection<WorkoutInstance> at run time, so Gson can
        // serialize with the generic element type.
        Type type = new TypeToken<Collection<WorkoutInstance>>() {
        }.getType();
        params.add("workoutInstances", new Gson().toJson(list, type));
    }

    @Override
    void processResponse(com.http.client.Response response, final Context context) {
        final String body = response.getBody();

        // An empty or null body means no rows are updated, and "sync_wi" stays at its old value.
        if (!TextUtils.isEmpty(body)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    JSONArray jsonArray = new JSONArray(body);
                    // Taken from when fillParams read the rows, so every updated row and the new
                    // "sync_wi" value agree.
                    long timeRan = timeFilled;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getInt throws JSONException when a key is missing; for
                        // {"localId":8,"id":120} with timeFilled 5000 the call is
                        // updateServerId(context, 8, 120, 5000).
                        int localId = jsonObject.getInt("localId");
                        int serverId = jsonObject.getInt("id");
                        WorkoutInstanceQueries.updateServerId(context, localId, serverId, timeRan);
                    }
                    // Placed after the loop, so the mark moves only once every element has been
                    // applied.
                    AppPreferences.getInstance(context).putLong("sync_wi", timeRan);
                    return null;
                }
            }, "Unable to save update workout instances server ids");
        }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command that) {
        return (that instanceof SyncWorkoutInstancesCommand);
    }
}
