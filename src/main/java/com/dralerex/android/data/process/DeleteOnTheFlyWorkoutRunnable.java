/*
 * Deletes a workout instance found by local id, along with the workout exercises tied to that id,
 * in one transaction. For an instance that had a serverId it queues DeleteWorkoutInstanceCommand
 * when sync is on, and it tracks an "Un-schedule" event for any instance it found. The transaction
 * is a Callable field that reads context and localId only when runInTransaction calls it.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.DeleteWorkoutInstanceCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteOnTheFlyWorkoutRunnable implements Runnable {
    private static final String TAG = "DeleteOnTheFlyWorkoutRunnable";

    /**
     * The same id is given both to findByWorkout and to removeWhereWorkoutIsDeleted.
     */
    final int localId;
    Context context;

    public DeleteOnTheFlyWorkoutRunnable(Context context, int localId) {
        this.localId = localId;
        this.context = context;
    }

    @Override
    public void run() {
        new StringBuilder("run : workout Id = ").append(localId);
        DatabaseHelper.getInstance(context).runInTransaction(mTransaction, "Could not delete workout");
    }

    /**
     * Built by a field initializer, which runs before the constructor body. It still sees the
     * assigned context because it reads the outer field at call time, not at construction.
     */
    private Callable<Void> mTransaction = new Callable<Void>() {
        public Void call() {
            try {
                // The instance is looked up before anything is removed so that its serverId and
                // name survive the deletes.
                final WorkoutInstance workoutInstance = WorkoutInstanceQueries.findByWorkout(context,localId);
                // Workout exercises are removed even when no instance is found for the id.
                int deleted = WorkoutExerciseQueries.removeWhereWorkoutIsDeleted(context, localId);
                new StringBuilder("call : deleted ").append(deleted).append(" workout exercises");

                if(null != workoutInstance){
                    new StringBuilder("call : workoutInstance = ").append(workoutInstance.toFullString());
                    Integer serverId = null;
                    if (null != workoutInstance.serverId) {
                        // The serverId is copied into a local before the row is deleted, and only
                        // that copy is used afterwards.
                        serverId = new Integer(workoutInstance.serverId);
                    }
                    final int numDeleted = WorkoutInstanceQueries.delete(context, workoutInstance);
                    new StringBuilder("call : deleted ").append(numDeleted).append(" workout instance");

                    if (null != serverId) {
                        if (AppPreferences.getInstance(context).isSyncEnabled())
                            BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(serverId));
                    }
                    // The event is tracked for any found instance, with or without a serverId.
                    trackEvent(workoutInstance);
                }
            } catch (SQLException e) {
                // SQLException is wrapped because this call() declares no checked exceptions.
                throw new RuntimeException(e);
            }
            return null;
        }
    };

    final void trackEvent(final WorkoutInstance instance) {
        final AnalyticsEvent evt =
                new AnalyticsEvent("Content", "Un-schedule",
                        "Workout", instance.name);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(evt);
    }
}
