/*
 * Runs on a background thread and returns the Schedule stored for one workout local id, built on
 * BroadcastLoader. A query failure gives the same null result as a workout that has no schedule.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.query.ScheduleQueries;

import java.sql.SQLException;

/**
 * Loads the Schedule of one workout (by the workout's local id) off the main thread.
 */
public final class ScheduleLoader extends BroadcastLoader {

    int localId;

    public ScheduleLoader(Context context, int localId) {
        super(context);
        this.localId = localId;
    }

    @Override
    public final Schedule loadInBackground() {
        new StringBuilder("loadInBackground localId = ").append(localId);
        Schedule schedule = null;
        try {
            schedule = ScheduleQueries.findScheduleForWorkout(getContext(), localId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return schedule;
    }

    @Override
    protected final String getTableName() {
        // Table name that BroadcastLoader receives from this loader.
        return "SCHEDULE_TABLE";
    }
}
