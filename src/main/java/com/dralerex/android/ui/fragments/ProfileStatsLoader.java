package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.sql.SQLException;

/**
 * Loads the most recent profile stats entry off the main thread. The result can be null when the
 * query fails.
 */
public final class ProfileStatsLoader extends BroadcastLoader {

    @Override
    public Object loadInBackground() {
        return loadLatestEntry();
    }

    public ProfileStatsLoader(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "PROFILE_STATS_ENTRY_TABLE";
    }

    /**
     * A SQLException is only printed, so the loader delivers null instead of failing. Consumers
     * must handle a null result (WeightPickerFragment treats it like having no saved entry).
     */
    private ProfileStatsEntry loadLatestEntry() {
        ProfileStatsEntry entry = null;

        try {
            entry = ProfileStatsEntryQueries.getLatest(getContext());
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return entry;
    }

}
