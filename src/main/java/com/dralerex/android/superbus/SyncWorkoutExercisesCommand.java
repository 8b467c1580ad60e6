/*
 * Uploads the workout exercises that the stale query returns for the "sync_we" mark to
 * "workout/exercises", then records the server ids the reply assigns. fillParams stamps the start
 * time before querying and serializes the rows under "workoutExercises". processResponse reuses
 * that stamp, so it needs fillParams to have run first on the same instance. In one database
 * transaction, every returned localId gets its server id and the stamp, and "sync_we" then moves
 * to that stamp.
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
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.WorkoutExerciseQueries;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorkoutExercisesCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "SyncWECommand";
    private static final long serialVersionUID = 1L;

    /**
     * Not serialized because it is transient; it lives only as long as this object, from
     * fillParams to processResponse.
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
        return "workout/exercises";
    }

    @Override
    void fillParams(QueryParams params, Context context) throws PermanentException, SQLException {
        syncStarted = System.currentTimeMillis();
        // The mark read here is the stamp that an earlier processResponse stored, for example
        // 5000.
        List<WorkoutExercise> list = WorkoutExerciseQueries.getStaleWorkoutExercises(context,
                AppPreferences.getInstance(context).getLong("sync_we"));

        // With nothing stale this throws PermanentException rather than sending an empty array.
        if (list.isEmpty()) {
            throw new PermanentException("Nothing to sync");
        }

        // Uses a TypeToken subclass so Gson knows the element type of the generic collection
        // despite erasure.
        Type type = new TypeToken<Collection<WorkoutExercise>>() {
        }.getType();
        params.add("workoutExercises", new Gson().toJson(list, type));
    }

    @Override
    void processResponse(com.http.client.Response response, final Context context) {
        final String body = response.getBody();

        // With an empty or null body nothing is written, and "sync_we" keeps its previous value.
        if (!TextUtils.isEmpty(body)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    // One timestamp, taken before the stale query, so every updated row and the
                    // new "sync_we" value agree.
                    long timeRan = syncStarted;
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each element must hold integer "localId" and "id" values; for
                        // {"localId":7,"id":99} and a stamp of 5000 the call is
                        // updateServerId(context, 7, 99, 5000).
                        int localId = jsonObject.getInt("localId");
                        int serverId = jsonObject.getInt("id");

                        WorkoutExerciseQueries.updateServerId(context, localId, serverId, timeRan);
                    }
                    AppPreferences.getInstance(context).putLong("sync_we", timeRan);
                    return null;
                }
            }, "Unable to save update workout exercises server ids");
        }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command that) {
        return (that instanceof SyncWorkoutExercisesCommand);
    }
}
