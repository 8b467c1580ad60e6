/*
 * Deletes a list of workouts by local id in one DatabaseHelper transaction and sends a single
 * workout-table broadcast. Then, for each workout fetched before the delete, it queues a server
 * delete when the workout has a server id and sync is enabled, and it records a delete analytics
 * event. createTransaction returns a new Callable on every run.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.DeleteWorkoutCommand;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DeleteWorkoutsRunnable implements Runnable
{
    final Context context;
    final List<Integer> workoutIds;

    public DeleteWorkoutsRunnable(Context context, List<Integer> ids) {
        this.context = context;
        this.workoutIds = ids;
    }

    @Override
    public void run() {

        DatabaseHelper.getInstance(context).runInTransaction(createTransaction(), "Could not delete workout.");
    }

    private Callable<Void> createTransaction(){

        return new Callable<Void>() {

            @Override
            public Void call() {
                try {
                    // Rows are fetched before deleteIds so their server ids and names outlive the
                    // delete. There is no check for an empty result, so the delete and the
                    // broadcast run even when no rows are found.
                    List<Workout> workouts = WorkoutQueries.findWorkoutsForLocalIds(context, workoutIds);
                    WorkoutQueries.deleteIds(context, workoutIds);

                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");

                    for(Workout w: workouts){

                        if(w.serverId != null
                                && AppPreferences.getInstance(context).isSyncEnabled())
                            BusHelper.submitCommandSync(context, new DeleteWorkoutCommand(w.serverId));

                        AnalyticsEvent event = new AnalyticsEvent("Content", "Delete", "Workout", w.name);

                        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
                    }

                    return null;
                } catch (SQLException ex) {

                    throw new RuntimeException(ex);
                }
            }
        };
    }
}
