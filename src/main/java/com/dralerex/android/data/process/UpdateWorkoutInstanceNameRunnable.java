/*
 * Saves a workout instance's name. If the instance has a schedule, the name is written through
 * updateScheduledNames for that schedule; otherwise the instance itself is updated. Both paths
 * return a row count, and an asynchronous instance sync is submitted only when sync is enabled and
 * that count is above zero. No transaction is used.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;

public class UpdateWorkoutInstanceNameRunnable implements Runnable {

    private static final String TAG = UpdateWorkoutInstanceNameRunnable.class.getSimpleName();
    private final Context context;
    private WorkoutInstance workoutInstance;

    public UpdateWorkoutInstanceNameRunnable(Context context, WorkoutInstance instance){
        this.context = context;
        this.workoutInstance = instance;
    }

    @Override
    public void run() {
        String saveMessage = "Attpting to save workout instance: " + workoutInstance.toFullString();
        int numRowsUpdated;
        try {
            if(workoutInstance.schedule != null){
                // Here the row count comes from a schedule-wide name update rather than from the
                // single instance.
                numRowsUpdated = WorkoutInstanceQueries.updateScheduledNames(context, workoutInstance.schedule, workoutInstance.name);
            }else {
                numRowsUpdated = WorkoutInstanceQueries.update(context, workoutInstance);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // The stack trace is printed and the exception is then rethrown unchecked, so the sync
            // step below is skipped.
            throw new RuntimeException(e);
        }

        // With zero rows updated, for example when no stored row matched, no sync is submitted.
        if(AppPreferences.getInstance(context).isSyncEnabled() && numRowsUpdated > 0){
            BusHelper.submitCommandAsync(context, new SyncWorkoutInstancesCommand());
        }
    }
}
