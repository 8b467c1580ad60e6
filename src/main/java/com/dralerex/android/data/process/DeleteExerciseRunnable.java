/*
 * Deletes one exercise by local id inside a transaction callable. When the exercise has a server
 * id and sync is enabled, it also queues a server delete command, and it always logs a delete
 * analytics event. An id with no matching exercise makes the whole run do nothing.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.superbus.DeleteExerciseCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteExerciseRunnable implements Runnable
{

    final int exerciseId;
    final Context context;
    /**
     * The Integer argument is unboxed into the int field, so passing null throws a
     * NullPointerException here.
     */
    public DeleteExerciseRunnable(Context context, Integer exercise)
    {
        this.context = context;
        this.exerciseId = exercise;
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
                    // The exercise is loaded before deletion so that its serverId and name are
                    // still at hand once the row is gone.
                    Exercise exercise = ExerciseQueries.findExerciseForLocalId(context, exerciseId);
                    if(exercise != null)
                    {
                        ExerciseQueries.deleteById(context, exerciseId);
                        // Only exercises already known to the server need a remote delete
                        if (exercise.serverId != null && AppPreferences.getInstance(context).isSyncEnabled())
                            BusHelper.submitCommandSync(context, new DeleteExerciseCommand(exercise.serverId));
                        trackEvent(exercise);
                    }
                } catch (SQLException e)
                {
                    // Any SQLException leaves call unchecked, with the original exception as its
                    // cause.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, "Could not delete exercise.");
    }

    /**
     * Reads only the in-memory exercise's name, so it still works after the row has been deleted.
     */
    final void trackEvent(Exercise exercise)
    {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Delete", "Exercise", exercise.name);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
    }
}
