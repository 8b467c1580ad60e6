/*
 * Loads profile stats entries with photos. When filterEnabled is set and a filter is chosen, only
 * entries from the last 7, 30 or 365 days up to today are loaded; otherwise all entries are. It
 * reloads on "PROFILE_STATS_ENTRY_TABLE" and metric toggle broadcasts. The two query methods are
 * protected, so subclasses can change the data source and keep the date-window logic.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class ProfileStatsLoader extends FilterableListLoader<ProfileStatsEntry, ProfileStatsEntry.Filter> {

    public ProfileStatsLoader(Context context) {
        super(context);
    }

    @Override
    public List<ProfileStatsEntry> loadInBackground() {
        return loadStats();
    }

    @Override
    protected final String getTableName() {
        // Final, so subclasses cannot change which table broadcast triggers a reload.
        return "PROFILE_STATS_ENTRY_TABLE";
    }

    private List<ProfileStatsEntry> loadStats() {
        List<ProfileStatsEntry> statsEntries;
        try {
            // Both conditions must hold, so a filter left set while filterEnabled is false is
            // ignored.
            if (filterEnabled && filter != null) {

                int start;
                int end;

                // Filters are matched by enum name, and any value other than WEEK, MONTH or YEAR
                // throws RuntimeException.
                if (filter.name().equals(ProfileStatsEntry.Filter.WEEK.name())) {
                    Calendar cal = Calendar.getInstance();
                    end = DateHelper.toDateInt(cal);
                    // The end date is taken before the calendar is moved back. For example, on the
                    // 10th the window starts on the 3rd.
                    cal.add(Calendar.DAY_OF_MONTH, -7);
                    start = DateHelper.toDateInt(cal);
                } else if (filter.name().equals(ProfileStatsEntry.Filter.MONTH.name())) {
                    Calendar cal = Calendar.getInstance();
                    end = DateHelper.toDateInt(cal);
                    // This is 30 days, not a calendar month, so a window ending on 31 March starts
                    // on 1 March.
                    cal.add(Calendar.DAY_OF_MONTH, -30);
                    start = DateHelper.toDateInt(cal);
                } else if (filter.name().equals(ProfileStatsEntry.Filter.YEAR.name())) {
                    Calendar cal = Calendar.getInstance();
                    end = DateHelper.toDateInt(cal);
                    cal.add(Calendar.DAY_OF_MONTH, -365);
                    start = DateHelper.toDateInt(cal);
                } else {
                    throw new RuntimeException();
                }

                statsEntries = loadEntriesBetween(start, end);
            } else {
                statsEntries = loadAllEntries();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return statsEntries;
    }

    protected List<ProfileStatsEntry> loadEntriesBetween(int start, int end) throws SQLException {
        return ProfileStatsEntryQueries.getEntriesBetweenWithPhotos(getContext(), start, end);
    }

    protected List<ProfileStatsEntry> loadAllEntries() throws SQLException {
        return ProfileStatsEntryQueries.getAllWithPhotos(getContext());
    }
}
