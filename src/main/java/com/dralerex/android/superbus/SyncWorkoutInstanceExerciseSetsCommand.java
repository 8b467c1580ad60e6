/*
 * Posts the workout instance exercise sets that the stale query finds for the "sync_wies" mark to
 * "schedule/workout/exercise/sets", then stores the server ids from the reply. fillParams records
 * the time, runs the query and serializes the rows under "workoutInstanceExerciseSets".
 * processResponse uses the recorded time, so the two calls must run in that order on one instance.
 * The id updates and the new mark are written inside one database transaction. SyncOldSetsCommand
 * uses the same path, with isPost returning false.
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
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorkoutInstanceExerciseSetsCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "SyncWIESCommand";
    private static final long serialVersionUID = 1L;

    // Taken in fillParams just before the stale query, and used as the new "sync_wies" mark.
    private transient long syncStartedAt;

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
        return "schedule/workout/exercise/sets";
    }

    @Override
    void fillParams(QueryParams params, Context context) throws PermanentException, SQLException {
        syncStartedAt = System.currentTimeMillis();
        // The stored "sync_wies" value is the timestamp that an earlier processResponse wrote.
        List<WorkoutInstanceExerciseSet> list = WorkoutInstanceExerciseSetQueries.getStaleWorkoutInstanceExerciseSets(context,
                    AppPreferences.getInstance(context).getLong("sync_wies"));

        // With nothing stale this throws PermanentException rather than posting an empty array.
        if (list.isEmpty()) {
            throw new PermanentException("Nothing to sync");
        }

        // A TypeToken subclass captures Collection<WorkoutInstanceExerciseSet> at run time, so
        // Gson serializes each element with that type.
        Type type = new TypeToken<Collection<WorkoutInstanceExerciseSet>>() {
        }.getType();
        params.add("workoutInstanceExerciseSets", new Gson().toJson(list, type));
    }

    @Override
    void processResponse(com.http.client.Response response, final Context context) {
        final String body = response.getBody();

        // An empty or null body skips both the id updates and the mark update.
        if (!TextUtils.isEmpty(body)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    // One timestamp, taken before the stale query, so each updated set and the new
                    // "sync_wies" value match.
                    long timeRan = syncStartedAt;
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Example: with syncStartedAt 5000, the element {"localId":12,"id":300}
                        // becomes updateServerId(context, 12, 300, 5000); a missing key makes
                        // getInt throw JSONException.
                        int localId = jsonObject.getInt("localId");
                        int serverId = jsonObject.getInt("id");

                        WorkoutInstanceExerciseSetQueries.updateServerId(context, localId, serverId, timeRan);
                    }
                    // Written after the loop, so an exception from any element ends the callable
                    // before the mark moves.
                    AppPreferences.getInstance(context).putLong("sync_wies", timeRan);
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
        return (that instanceof SyncWorkoutInstanceExerciseSetsCommand);
    }
}
