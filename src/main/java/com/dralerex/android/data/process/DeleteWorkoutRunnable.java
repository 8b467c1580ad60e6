/*
 * Deletes one workout by local id inside a DatabaseHelper transaction and tells local listeners
 * that the workout table changed. When the workout has a server id and sync is enabled, it queues
 * a server-side delete, and it records a delete analytics event. If the workout is missing, the
 * transaction ends with no delete, broadcast or tracking.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.DeleteWorkoutCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteWorkoutRunnable implements Runnable
{
    final Context context;
    final int workoutId;

    /**
     * The Integer argument is unboxed into the int field, so passing null throws a
     * NullPointerException during construction.
     */
    public DeleteWorkoutRunnable(Context context, Integer workoutId) {
        this.context = context;
        this.workoutId = workoutId;
    }

    @Override
    public void run() {

        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {

            @Override
            public Void call() {
                try {
                    // Read before the delete so that its serverId and name are still available
                    // afterwards.
                    Workout w = WorkoutQueries.findWorkoutForLocalId(context, workoutId);
                    if(w == null)
                        return null;
                    WorkoutQueries.deleteById(context, workoutId);

                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");

                    if(w.serverId != null
                            && AppPreferences.getInstance(context).isSyncEnabled())
                        BusHelper.submitCommandSync(context, new DeleteWorkoutCommand(w.serverId));

                    trackEvent(w);

                    return null;
                } catch (SQLException ex) {

                    throw new RuntimeException(ex);
                }
            }
        }, "Could not delete workout.");
    }

    final void trackEvent(Workout workout)
    {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Delete", "Workout", workout.name);
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
    }
}
