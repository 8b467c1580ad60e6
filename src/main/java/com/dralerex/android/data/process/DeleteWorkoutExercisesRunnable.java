/*
 * Deletes several workout exercises by local id in one transaction. With sync on it queues a
 * delete command for each row it found, and it tracks a delete event per row. The rows are loaded
 * before the delete so that their serverIds and names survive it.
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
import java.util.List;
import java.util.concurrent.Callable;

public class DeleteWorkoutExercisesRunnable implements Runnable {

    final Context context;
    final List<Integer> workoutExercisesIds;

    public DeleteWorkoutExercisesRunnable(final Context context, final List<Integer> workoutExercisesIds) {
        this.context = context;
        this.workoutExercisesIds = workoutExercisesIds;
    }

    @Override
    public void run() {
        final Callable<Void> transaction = createTransaction();
        DatabaseHelper.getInstance(context).runInTransaction(transaction, "Could not delete exercise from workout");
    }

    private Callable<Void> createTransaction() {
        return new Callable<Void>() {
            // SQLException is declared, so it reaches runInTransaction unwrapped.
            public Void call() throws SQLException {
                final List<WorkoutExercise> workoutExercises =
                        WorkoutExerciseQueries.findWorkoutExercisesByLocalIds(context, workoutExercisesIds);
                // Deletes by the full id list. The loaded list can be shorter when some ids have
                // no row, and the loop covers only the rows that were found.
                WorkoutExerciseQueries.deleteIds(context, workoutExercisesIds);

                for (WorkoutExercise exercise : workoutExercises) {
                    // With sync on, each loaded row gets a DeleteWorkoutExerciseCommand built from
                    // its serverId as stored.
                    if (AppPreferences.getInstance(context).isSyncEnabled())
                        BusHelper.submitCommandSync(context, new DeleteWorkoutExerciseCommand(exercise.serverId));
                    // A per-row catch, so a failed event does not stop commands or events for the
                    // later rows.
                    try {
                        final AnalyticsEvent evt =
                                new AnalyticsEvent("Content", "Delete",
                                        "Exercise", exercise.exercise.name);
                        ((HeavyApplication) context.getApplicationContext()).trackEvent(evt);
                    }catch(Exception e){
                        // tracking failures are ignored
                    }
                }
                return null;
            }
        };
    }
}
