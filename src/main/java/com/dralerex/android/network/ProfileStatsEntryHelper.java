/*
 * Syncs body-stat entries: loadEntries stores the stats array from a server response, and
 * pushStaleEntries queues uploads for entries changed after a given time. parseEntries turns
 * incoming entries into detached objects, which are matched to local rows by serverId. On the
 * outgoing side, each stale entry gets a body-weight command, plus a stat command when its photo
 * is still local.
 */
package com.dralerex.android.network;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.JsonHelper;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileQueries;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.superbus.AddEditStatCommand;
import com.dralerex.android.superbus.PostBodyWeightCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileStatsEntryHelper {

    /**
     * A new row gets its date, its serverId and the profile from ProfileQueries.getAndCreate once.
     * An existing row keeps those as stored; only weight and photoPath are refreshed, null values
     * included.
     */
    public static List<ProfileStatsEntry> loadEntries(Context context, JSONObject workoutInstanceResult) {
        List<ProfileStatsEntry> sessions = new ArrayList<>();
        try {
            List<ProfileStatsEntry> serverData = parseEntries(workoutInstanceResult, context);
            for (ProfileStatsEntry serverDatum : serverData) {
                ProfileStatsEntry existing = null;
                existing = ProfileStatsEntryQueries.findByServerId(context, serverDatum.serverId);
                if (existing == null) {
                    existing = new ProfileStatsEntry();
                    existing.date = serverDatum.date;
                    existing.serverId = serverDatum.serverId;
                    existing.profile = ProfileQueries.getAndCreate(context);
                }
                existing.weight = serverDatum.weight;
                existing.photoPath = serverDatum.photoPath;
                ProfileStatsEntryQueries.save(context, existing);
                sessions.add(existing);
            }
            // Unlike the exercise hint, this flag is set when the server returned no stats at all.
            if(serverData.isEmpty()){
                AppPreferences.getInstance(context).putBoolean("progress_frag_hint", true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return sessions;
    }

    public static List<ProfileStatsEntry> parseEntries(JSONObject json, Context context) throws JSONException {
        List<ProfileStatsEntry> serverData = new ArrayList<>();
        // A missing or null stats key yields an empty list.
        if (!json.isNull("stats")) {
            JSONArray entryWrappers = json.getJSONArray("stats");
            int n = entryWrappers.length();
            for (int i = 0; i < n; ++i) {
                JSONObject serverDatum = (JSONObject) entryWrappers.get(i);
                serverData.add(fillStatBaseInfo(serverDatum));
            }
        }
        return serverData;
    }


    private static ProfileStatsEntry fillStatBaseInfo(JSONObject serverDatum) throws JSONException {
        ProfileStatsEntry profileStatsEntry = new ProfileStatsEntry();
        profileStatsEntry.serverId = serverDatum.getInt("id");
        // date is required and read as an int. weight and photoPath may be absent, in which case
        // they become null.
        profileStatsEntry.date = serverDatum.getInt("date");
        profileStatsEntry.weight = JsonHelper.getIntegerOrNull(serverDatum, "weight");
        profileStatsEntry.photoPath = JsonHelper.getStringOrNull(serverDatum, "photoPath");
        return profileStatsEntry;
    }

    // Photos not yet uploaded still have a local path instead of an http URL.
    public static void pushStaleEntries(Context context, Long updatedAt) throws SQLException {
        for (ProfileStatsEntry statsEntry : ProfileStatsEntryQueries.getStaleEntries(context, updatedAt)) {
            ProfileStatsEntryQueries.save(context, statsEntry);
            // The weight command is queued for every stale entry, whether or not it has a photo.
            BusHelper.submitCommandSync(context, new PostBodyWeightCommand(statsEntry));
            // Example: a photoPath naming a local file queues both commands. A path beginning with
            // https also starts with http, so it queues only the weight command, as does a null
            // path.
            if (statsEntry.photoPath != null && !statsEntry.photoPath.startsWith("http")) {
                BusHelper.submitCommandSync(context, new AddEditStatCommand(statsEntry.date, true));
            }
        }

    }
}
