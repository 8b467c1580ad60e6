/*
 * Deletes one workout exercise by local id in a transaction. It queues a
 * DeleteWorkoutExerciseCommand when the row had a serverId and sync is on, then tracks a delete
 * event with the exercise's name.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.superbus.DeleteWorkoutExerciseCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteWorkoutExerciseRunnable implements Runnable {

    final Context context;
    final int workoutExerciseId;

    public DeleteWorkoutExerciseRunnable(final Context context, final int workoutExerciseId) {
        this.context = context;
        this.workoutExerciseId = workoutExerciseId;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            public Void call() throws SQLException {
                // Loaded before the delete so that its serverId and exercise name remain
                // available.
                final WorkoutExercise workoutExercise = WorkoutExerciseQueries.findWorkoutExerciseByLocalId(context, workoutExerciseId);
                // The delete runs even when the lookup found nothing.
                WorkoutExerciseQueries.deleteById(context, workoutExerciseId);
                if (null != workoutExercise && null != workoutExercise.serverId) {
                    if (AppPreferences.getInstance(context).isSyncEnabled())
                        BusHelper.submitCommandSync(context, new DeleteWorkoutExerciseCommand(workoutExercise.serverId));
                }
                // A null workoutExercise gets here too; the resulting NullPointerException is
                // caught inside trackEvent, so no event is sent.
                trackEvent(workoutExercise);
                return null;
            }
        }, "Could not delete exercise from workout");
    }

    /**
     * Reads workoutExercise.exercise.name, so a null at either step is caught below and the event
     * is skipped.
     */
    final void trackEvent(final WorkoutExercise workoutExercise) {
        try {
            final AnalyticsEvent evt =
                    new AnalyticsEvent("Content", "Delete",
                            "Exercise", workoutExercise.exercise.name);
            ((HeavyApplication) context.getApplicationContext()).trackEvent(evt);
        }catch(Exception e){
            // tracking failures are ignored
        }
    }
}
