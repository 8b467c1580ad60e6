/*
 * Uploads the exercises that the stale query finds for the "sync_e" mark, then writes back the
 * server ids it gets in return. fillParams records the start time, reads the stale rows and
 * serializes them as JSON. processResponse later reads that recorded time, so it depends on
 * fillParams having run earlier on the same instance. Inside one database transaction, each
 * returned localId is paired with its server id and that time, and "sync_e" is advanced to the
 * same time.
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
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.query.ExerciseQueries;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncExercisesCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = SyncExercisesCommand.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not kept if the command is serialized; it only carries a value from
     * fillParams to processResponse within one run of this object.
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
        return "exercises";
    }

    @Override
    void fillParams(QueryParams params, Context context) throws PermanentException, SQLException {
        syncStarted = System.currentTimeMillis();
        List<Exercise> list = ExerciseQueries.getStaleExercises(context,
                AppPreferences.getInstance(context).getLong("sync_e"));

        // With nothing stale this throws PermanentException instead of sending an empty list.
        if (list.isEmpty()) {
            throw new PermanentException("Nothing to sync");
        }

        // The anonymous TypeToken subclass keeps the generic element type at run time, which
        // erasure would otherwise drop, so Gson serializes the list as a collection of Exercise.
        Type type = new TypeToken<Collection<Exercise>>() {
        }.getType();
        params.add("exercises", new Gson().toJson(list, type));
    }

    @Override
    void processResponse(com.http.client.Response response, final Context context) {
        final String body = response.getBody();

        // An empty or null body skips the whole update, leaving "sync_e" at its old value.
        if (!TextUtils.isEmpty(body)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    // A single timestamp, taken before the stale query, so every updated row and
                    // the new "sync_e" value agree.
                    long timeRan = syncStarted;
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Example: an element {"localId":3,"id":42} with syncStarted 5000 calls
                        // updateServerId(context, 3, 42, 5000); getInt throws JSONException if
                        // either key is missing, which ends the callable.
                        int localId = jsonObject.getInt("localId");
                        int serverId = jsonObject.getInt("id");

                        ExerciseQueries.updateServerId(context, localId, serverId, timeRan);
                    }
                    AppPreferences.getInstance(context).putLong("sync_e", timeRan);
                    return null;
                }
            }, "Unable to save update exercise server ids");
        }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command that) {
        return (that instanceof SyncExercisesCommand);
    }
}
