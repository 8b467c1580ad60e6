/*
 * Background check of whether the profile stats entry stored under a given date already has a
 * weight. doInBackground looks the entry up by date and yields true only when the entry exists and
 * checkIfFieldIsNull accepts it. A database error is rethrown unchecked.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.os.AsyncTask;

import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;

import java.sql.SQLException;

public class CheckIfDayAlreadyHasFieldAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final int date;

    public CheckIfDayAlreadyHasFieldAsyncTask(Context context, int date) {
        super();
        this.context = context;
        this.date = date;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ProfileStatsEntry entry = ProfileStatsEntryQueries.findById(context, date);
            return entry != null && checkIfFieldIsNull(entry);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when weight is set. The method is protected and non-final, so subclasses may
     * override it.
     */
    protected boolean checkIfFieldIsNull(ProfileStatsEntry entry) {
        return entry.weight != null;
    }

}
