/*
 * Removes every workout instance scheduled for a given day inside one transaction callable. When
 * sync is enabled it queues a server delete command for each instance, and it logs an un-schedule
 * analytics event for each. The instances are loaded into the workoutInstances field first, then
 * deleted locally one by one, with the sync and tracking steps for each.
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
import java.util.List;
import java.util.concurrent.Callable;

public class DeleteAllWorkoutInstancesRunnable implements Runnable
{

    private static final String TAG = "RemoveAllWorkoutInstancesRunnable";
    Context context;
    /**
     * Holds the list loaded by the most recent run.
     */
    List<WorkoutInstance> workoutInstances;
    final int day;

    public DeleteAllWorkoutInstancesRunnable(Context context, int day)
    {
        this.context = context;
        this.day = day;
    }

    @Override
    public void run()
    {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>()
        {
            @Override
            public Void call()
            {
                try
                {
                    // An empty list for the day skips the loop, and the callable returns null with
                    // nothing deleted.
                    workoutInstances = WorkoutInstanceQueries.findAllWorkoutInstancesForDay(context, day);
                    for(WorkoutInstance workoutInstance : workoutInstances)
                    {
                        WorkoutInstanceQueries.deleteById(context, workoutInstance.localId);
                        // The sync preference is read afresh for each instance inside the loop.
                        boolean isSyncEnabled = AppPreferences.getInstance(context).isSyncEnabled();
                        if(isSyncEnabled)
                            BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(workoutInstance.serverId));
                        trackEvent(workoutInstance);
                    }
                } catch (SQLException e)
                {
                    // Any SQLException from loading or deleting leaves call unchecked, with the
                    // original exception as its cause.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, "Could not remove all workoutInstances for day");
    }

    /**
     * Uses only the in-memory instance's name, so it still works after the row has been deleted.
     */
    final void trackEvent(WorkoutInstance workoutInstance)
    {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Un-schedule", "Workout", workoutInstance.name);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
    }
}
