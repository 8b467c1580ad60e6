package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.sql.SQLException;

/**
 * Loads the most recent profile stats entry off the main thread.
 */
public final class ProfileStatsLoader extends BroadcastLoader {
    public ProfileStatsLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "PROFILE_STATS_ENTRY_TABLE";
    }

    @Override
    public Object loadInBackground() {
        return loadLatestEntry();
    }

    /**
     * A SQLException is printed and gives null, which WeightPickerFragment treats like having no
     * saved entry.
     */
    private ProfileStatsEntry loadLatestEntry() {
        ProfileStatsEntry entry = null;
        try {
            entry = ProfileStatsEntryQueries.getLatest(getContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entry;
    }
}
