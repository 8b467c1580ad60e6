/*
 * Fetches set data from "schedule/workout/exercise/sets" and copies each returned weight onto the
 * local set that has the same server id. The request carries no parameters, and the whole update
 * runs in one database transaction. Each set is saved without a broadcast, and a single table
 * broadcast follows the loop, so listeners are notified once rather than once per row.
 */
package com.dralerex.android.superbus;

import android.content.Context;
import android.text.TextUtils;

import co.touchlab.android.superbus.Command;

import com.http.client.Response;
import com.http.client.QueryParams;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOldSetsCommand extends AbstractBaseNetworkCommand {

    public static final String TAG = SyncOldSetsCommand.class.getSimpleName();

    /**
     * The only command in this group that overrides isPost; it answers false.
     */
    @Override
    protected boolean isPost() {
        return false;
    }

    @Override
    String getPath() {
        return "schedule/workout/exercise/sets";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
    }

    @Override
    void processResponse(Response response, final Context context) {
        final String body = response.getBody();

        if (!TextUtils.isEmpty(body)) {
            DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException, JSONException {
                    JSONArray jsonArray = new JSONArray(body);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Integer serverId = jsonObject.getInt("id");
                        WorkoutInstanceExerciseSet set = WorkoutInstanceExerciseSetQueries.findForServerId(context, serverId);
                        // Elements with no local match are skipped, so server sets unknown on this
                        // device are not created here.
                        if (set != null) {
                            new StringBuilder("processResponse : updating set ").append(set);
                            // The result of getDouble is narrowed to float, so weights keep only
                            // about seven significant digits.
                            set.weightRaw = (float) jsonObject.getDouble("weight");
                            WorkoutInstanceExerciseSetQueries.saveWithoutBroadcast(context, set);
                            new StringBuilder("processResponse : saved set ").append(set);
                        }
                    }

                    // Sent even when no set matched or the array was empty.
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
                    return null;
                }
            }, "Unable to re-sync sets");
        }
    }

    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command that) {
        return (that instanceof SyncOldSetsCommand);
    }
}
