/*
 * Deletes one scheduled workout instance by local id inside a database transaction, then queues a
 * server-side delete when sync is enabled and records an analytics event. run hands the shared
 * Callable field to DatabaseHelper.runInTransaction, which runs the lookup, delete, sync
 * submission and tracking in that order.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.DeleteWorkoutInstanceCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteWorkoutInstanceRunnable implements Runnable
{
    final int localId;
    Context context;

    public DeleteWorkoutInstanceRunnable(Context ctx, int localId)
    {
        this.localId = localId;
        context = ctx;
    }

    private static final String TAG = "RemoveWorkoutInstanceRunnable";

	@Override
	public void run() {
		new StringBuilder("run workoutInstanceId = ").append(localId);
		DatabaseHelper.getInstance(context).runInTransaction(mTransaction, "Could not remove workoutInstance");
	}

    /**
     * Built once per object and reads context and localId from the enclosing instance. call
     * declares no checked exceptions, so a SQLException is wrapped in a RuntimeException to let it
     * leave call.
     */
    private Callable<Void> mTransaction = new Callable<Void>() {
        @Override
        public Void call() {

            try{
                WorkoutInstance wi = WorkoutInstanceQueries.findForLocalId(context, localId);
                //only delete if it actually exists
                if (wi != null)
                {
                    // The row is read first so that its serverId and name are still available to
                    // the sync command and the analytics event after the delete.
                    WorkoutInstanceQueries.deleteById(context, localId);

                    if (AppPreferences.getInstance(context).isSyncEnabled())
                        BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(wi.serverId));

                    trackEvent(wi);
                }

                return null;
            } catch ( SQLException ex) {

                throw new RuntimeException(ex);
            }
        }
    };

    final void trackEvent(WorkoutInstance instance)
    {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Un-schedule", "Workout", instance.name);
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
    }
}
