/*
 * Deletes several workout instance exercises by local id in one transaction. It loads the rows
 * first so that each serverId and exercise name survives the delete. It then queues a delete
 * command for each row with a serverId when sync is on, and tracks an "Un-schedule" event per row.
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
import java.util.List;
import java.util.concurrent.Callable;

public class DeleteWorkoutInstanceExercisesRunnable implements Runnable {

    final Context context;
    final List<Integer> workoutInstanceExercisesIds;

    public DeleteWorkoutInstanceExercisesRunnable(final Context context,
                                                  final List<Integer> workoutInstanceExercisesIds) {
        this.context = context;
        this.workoutInstanceExercisesIds = workoutInstanceExercisesIds;
    }

    @Override
    public void run() {
        final Callable<Void> transaction = createTransaction();
        DatabaseHelper.getInstance(context).runInTransaction(transaction, "Could not delete workoutInstanceExercise.");
    }

    private Callable<Void> createTransaction(){
        return new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Read before deleteIds, because afterwards the rows, and with them their
                    // serverIds and names, are gone.
                    final List<WorkoutInstanceExercise> exercises =
                            WorkoutInstanceExerciseQueries.findWorkoutInstanceExercisesForLocalIds(context,
                                    workoutInstanceExercisesIds);
                    // Deletes by the full id list, even for ids with no row. Only rows that were
                    // actually found reach the loop.
                    WorkoutInstanceExerciseQueries.deleteIds(context, workoutInstanceExercisesIds);
                    for (WorkoutInstanceExercise exercise : exercises) {
                        // The sync preference is read on each iteration, and rows without a
                        // serverId are skipped for the command only.
                        if (AppPreferences.getInstance(context).isSyncEnabled()) {
                            if (null != exercise.serverId)
                                BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceExerciseCommand(exercise.serverId));
                        }
                        // Tracking has its own catch, so a failure here does not leave call()
                        // and later rows still get a command and an event.
                        try {
                            // A null exercise or name throws NullPointerException, which the
                            // RuntimeException catch below absorbs.
                            final AnalyticsEvent evt =
                                    new AnalyticsEvent("Content", "Un-schedule",
                                            "Exercise", exercise.exercise.name);
                            ((HeavyApplication) context.getApplicationContext()).trackEvent(evt);
                        } catch (RuntimeException ignored) {
                            // Analytics is best effort.
                        }
                    }
                }catch(SQLException e){
                    // SQLException is wrapped because this call() declares no checked exceptions.
                    throw new RuntimeException(e);
                }
                return null;
            }
        };
    }
}
