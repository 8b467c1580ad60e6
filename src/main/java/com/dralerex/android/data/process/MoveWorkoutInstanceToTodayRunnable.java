/*
 * Moves one workout instance to the current date. Inside a DatabaseHelper transaction, it sets the
 * instance's day to today's date int and saves it, then queues a full workout instance sync when
 * sync is enabled. After the transaction returns, run records a reschedule analytics event using
 * the instance stored in the workoutInstance field.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

public class MoveWorkoutInstanceToTodayRunnable implements Runnable
{
    final int localId;
    Context context;
    /**
     * Set inside the transaction so that the analytics step after runInTransaction can read the
     * instance's name.
     */
    WorkoutInstance workoutInstance;

    public MoveWorkoutInstanceToTodayRunnable(Context ctx, int localId)
    {
        this.localId = localId;
        context = ctx;
    }

	@Override
	public void run() {
		DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                // Today comes from a new GregorianCalendar, which uses the default time zone and
                // locale, and is converted by DateHelper.toDateInt before the lookup.
                int todayDateInt = DateHelper.toDateInt(new GregorianCalendar());
                try{
                    workoutInstance = WorkoutInstanceQueries.findForLocalId(context, localId);
                    workoutInstance.day = todayDateInt;
                    WorkoutInstanceQueries.save(context, workoutInstance);

                    if (AppPreferences.getInstance(context).isSyncEnabled())
                        BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
                    return null;
                } catch ( SQLException ex) {

                    throw new RuntimeException(ex);
                }
            }
        }, "Could not move workoutInstance to today");

        AnalyticsEvent event = new AnalyticsEvent("Content", "Reschedule", "Workout", workoutInstance.name);
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
	}
}
