/*
 * Runs a bulk exercise delete as a Runnable that hands a Callable to
 * DatabaseHelper.runInTransaction. Inside the transaction it loads the Exercise rows for the ids,
 * deletes them by the same ids, and then walks the loaded list. The list still holds each serverId
 * and name after the rows are gone.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.util.Log;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.superbus.DeleteExerciseCommand;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deletes the exercises with the given local ids in one database transaction. For each deleted
 * exercise it passes a DeleteExerciseCommand to BusHelper.submitCommandSync when sync is enabled, and tracks an
 * analytics event.
 */
public class DeleteExercisesRunnable implements Runnable {

    /**
     * Tag for the Log.e call made when the transaction's SQL fails.
     */
    protected static final String TAG = "DeleteExercisesRunnable";

    final Context context;
    /**
     * Local ids, read twice: once for the lookup and once for deleteIds.
     */
    final List<Integer> exerciseIds;

    public DeleteExercisesRunnable(final Context context, final List<Integer> exerciseIds) {
        this.context = context;
        this.exerciseIds = exerciseIds;
    }

    @Override
    public void run() {
        final Callable<Void> transaction = createTransaction();
        DatabaseHelper.getInstance(context).runInTransaction(transaction, "Could not delete exercises.");
    }

    private Callable<Void> createTransaction() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Rows are read before the delete because the loop below needs each serverId
                    // and name, which the table no longer holds afterwards.
                    final List<Exercise> exercises = ExerciseQueries.findExercisesForLocalIds(context, exerciseIds);
                    // If no id matches a row, nothing is deleted, no command is queued and no
                    // event is tracked. For example, ids [5, 9] with neither stored returns null
                    // having done nothing.
                    if (!exercises.isEmpty()) {
                        ExerciseQueries.deleteIds(context, exerciseIds);

                        for (Exercise exercise : exercises) {
                            // Only exercises with a serverId get a DeleteExerciseCommand, but
                            // every loaded exercise gets an analytics event.
                            if (null != exercise.serverId) {
                                if (AppPreferences.getInstance(context).isSyncEnabled())
                                    BusHelper.submitCommandSync(context, new DeleteExerciseCommand(exercise.serverId));
                            }
                            trackEvent(exercise);
                        }

                    }
                    return null;
                }catch(SQLException e){
                    // The SQLException is logged and then wrapped, because this call() override
                    // declares no checked exceptions.
                    Log.e(TAG, e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Casts the application context to HeavyApplication, so any other Application class would
     * throw ClassCastException here.
     */
    final void trackEvent(final Exercise exercise) {
        final AnalyticsEvent evt =
                new AnalyticsEvent("Content", "Delete",
                        "Exercise", exercise.name);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(evt);
    }
}
