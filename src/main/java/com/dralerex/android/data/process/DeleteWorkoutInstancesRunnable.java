/*
 * Deletes a batch of workout instances by local id in one DatabaseHelper transaction. For each row
 * found, it queues a server delete when the row has a server id and sync is enabled, and it
 * records an un-schedule analytics event. createTransaction builds a fresh Callable on each run,
 * and that Callable stores the looked-up rows in the workoutInstances field.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.util.Log;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.DeleteWorkoutInstanceCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DeleteWorkoutInstancesRunnable implements Runnable {

    protected static final String TAG = "RemoveWorkoutInstancesRunnable";
    final List<Integer> workoutInstanceIds;
    final Context context;

    /**
     * Replaced by the query result on each run; it starts as an empty list so the field is not
     * null before the first run.
     */
    List<WorkoutInstance> workoutInstances = new ArrayList<WorkoutInstance>();

    public DeleteWorkoutInstancesRunnable(Context context, List<Integer> workoutInstanceIds) {
        this.context = context;
        this.workoutInstanceIds = workoutInstanceIds;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(context).runInTransaction(createTransaction(), "Could not remove WorkoutInstances.");
    }

    private Callable<Void> createTransaction() {

        return new Callable<Void>() {
            @Override
            public Void call() {

                try {
                    workoutInstances = WorkoutInstanceQueries.findWorkoutInstancesForLocalIds(context, workoutInstanceIds);
                    // When none of the ids match a row, the delete, sync and tracking are all
                    // skipped. The delete uses the original id list, not the ids of the rows that
                    // were found.
                    if (!workoutInstances.isEmpty()) {
                        WorkoutInstanceQueries.deleteIds(context, workoutInstanceIds);

                        for (WorkoutInstance wi : workoutInstances) {

                            // Rows with a null serverId get no remote delete command but are still
                            // tracked.
                            if (wi.serverId != null
                                    && AppPreferences.getInstance(context).isSyncEnabled())
                                BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(wi.serverId));

                            trackEvent(wi);
                        }
                    }
                    return null;
                } catch (SQLException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    throw new RuntimeException(ex);
                }
            }
        };
    }

    final void trackEvent(WorkoutInstance instance)
    {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Un-schedule", "Workout", instance.name);
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
    }
}
