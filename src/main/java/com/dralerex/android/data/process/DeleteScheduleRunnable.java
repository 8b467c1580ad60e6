/*
 * Deletes a schedule by local id, first removing its future scheduled workout instances from a
 * given day. When the schedule had a serverId and sync is on, it queues a schedule delete followed
 * by a workout instance sync. Finally it tracks an event labelled by the schedule type.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.DeleteScheduleCommand;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteScheduleRunnable implements Runnable {

    /**
     * Passed to deleteFutureScheduled as its day argument.
     */
    int mStartDay;
    Context mContext;
    Integer mScheduleId;

    public DeleteScheduleRunnable(Context context, Integer scheduleId, int day){
        mContext = context;
        mScheduleId = scheduleId;
        mStartDay = day;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(mContext).runInTransaction(new Callable<Void>() {
            public Void call() throws SQLException {

                // Instances are removed before the schedule row itself.
                WorkoutInstanceQueries.deleteFutureScheduled(mContext, mScheduleId, mStartDay);
                // The schedule is read before deleteById so that its serverId and scheduleType
                // remain available after the row is gone.
                final Schedule schedule = ScheduleQueries.findScheduleForLocalId(mContext, mScheduleId);
                Integer serverId = null;
                // A missing schedule or a missing serverId leaves serverId null, so no command is
                // queued.
                if (null != schedule && null != schedule.serverId)
                    serverId = schedule.serverId;
                ScheduleQueries.deleteById(mContext, mScheduleId);

                if (null != serverId) {
                    // With sync enabled, the schedule delete and a SyncWorkoutInstancesCommand are
                    // both passed to BusHelper.submitCommandSync, in this order.
                    if (AppPreferences.getInstance(mContext).isSyncEnabled()) {
                        BusHelper.submitCommandSync(mContext, new DeleteScheduleCommand(serverId));
                        BusHelper.submitCommandSync(mContext, new SyncWorkoutInstancesCommand());
                    }
                }

                // Called even when the schedule is null; trackSchedule does its own null check.
                trackSchedule(schedule);
                return null;
            }
        }, "");
    }

    /**
     * EVERY gives "Every", and any other type gives "On Days". A null scheduleType also gives "On
     * Days", because EVERY.equals(null) is false. Any exception here is swallowed, so tracking
     * never fails the transaction.
     */
    final void trackSchedule(final Schedule schedule) {
        try {
            if (null != schedule) {
                String label = Schedule.ScheduleType.EVERY.equals(schedule.scheduleType)
                        ? "Every" : "On Days";
                trackEvent(new AnalyticsEvent("Content",
                        "Delete", "Schedule", label));
            }
        }catch(Exception e){
            // tracking failures are ignored
        }
    }

    private void trackEvent(final AnalyticsEvent event){
        ((HeavyApplication) mContext.getApplicationContext()).trackEvent(event);
    }
}
