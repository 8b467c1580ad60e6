/*
 * Background loader for the single profile stats entry stored under a date id.
 * ProfileStatsEntryQueries.findById does the lookup, and a SQLException is printed and becomes a
 * null result, which ProfileEntryFragment treats as no entry for that date.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.sql.SQLException;

final class ProfileStatsEntryLoader extends BroadcastLoader<ProfileStatsEntry> {

    private Integer entryId;

    public ProfileStatsEntryLoader(Context context, Integer dateId) {
        super(context);
        // The date id is the lookup key passed to findById.
        this.entryId = dateId;
    }

    @Override protected String getTableName() {
        return "PROFILE_STATS_ENTRY_TABLE";
    }

    @Override public ProfileStatsEntry loadInBackground() {
        return loadEntry();
    }

    private ProfileStatsEntry loadEntry() {
        ProfileStatsEntry entry = null;

        try {
            entry = ProfileStatsEntryQueries.findById(getContext(), entryId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entry;
    }
}
