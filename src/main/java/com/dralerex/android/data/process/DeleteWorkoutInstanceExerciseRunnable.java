/*
 * Deletes one workout instance exercise by local id in a transaction and tracks an "Un-schedule"
 * event for it. When the row had a serverId and sync is on, it then queues a
 * DeleteWorkoutInstanceExerciseCommand.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.superbus.DeleteWorkoutInstanceExerciseCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteWorkoutInstanceExerciseRunnable implements Runnable {

    final Context context;
    final int workoutInstanceExerciseId;

    public DeleteWorkoutInstanceExerciseRunnable(final Context context, final int workoutInstanceExerciseId) {
        this.context = context;
        this.workoutInstanceExerciseId = workoutInstanceExerciseId;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            public Void call() {
                try {
                    final WorkoutInstanceExercise workoutInstanceExercise =
                            WorkoutInstanceExerciseQueries.findById(context, workoutInstanceExerciseId);
                    // The serverId is captured before the delete; a row that was not found gives
                    // null, so no command is queued.
                    final Integer serverId = null != workoutInstanceExercise ? workoutInstanceExercise.serverId : null;
                    // The delete runs even when the lookup found nothing.
                    WorkoutInstanceExerciseQueries.deleteById(context, workoutInstanceExerciseId);
                    // Tracking comes before the sync command. Its failures are swallowed inside
                    // trackEvent, so the command is still submitted.
                    trackEvent(workoutInstanceExercise);
                    if (null != serverId) {
                        if (AppPreferences.getInstance(context).isSyncEnabled())
                            BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceExerciseCommand(serverId));
                    }
                }catch(SQLException e){
                    // SQLException is wrapped because this call() declares no checked exceptions.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, "Could not delete workoutInstanceExercise.");
    }

    /**
     * Reads workoutInstanceExercise.exercise.name, so a null entity or exercise is caught and no
     * event is sent.
     */
    final void trackEvent(final WorkoutInstanceExercise workoutInstanceExercise){
        try {
            final AnalyticsEvent evt =
                    new AnalyticsEvent("Content", "Un-schedule",
                            "Exercise", workoutInstanceExercise.exercise.name);
            ((HeavyApplication)context.getApplicationContext()).trackEvent(evt);
        }catch(Exception e){
            // tracking failures are ignored
        }
    }
}
