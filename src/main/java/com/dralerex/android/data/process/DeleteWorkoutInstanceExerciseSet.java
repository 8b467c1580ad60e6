/*
 * Deletes a workout instance exercise set using ids read from the set object passed in, not
 * reloaded from the database. When the set has a serverId and sync is on, it queues a delete
 * command. After runInTransaction returns, it tracks an edit event labelled by whether the set's
 * workout day is today.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.superbus.DeleteWorkoutInstanceExerciseSetCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteWorkoutInstanceExerciseSet implements Runnable {

    Context context;
    /**
     * Supplies localId and serverId for the delete and, through its parent links, the day used for
     * the label.
     */
    WorkoutInstanceExerciseSet set;

    public DeleteWorkoutInstanceExerciseSet(final Context context, final WorkoutInstanceExerciseSet set){
        this.context = context;
        this.set = set;
    }

    @Override
    public void run() {

        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Deletes by the object's localId without first reading the row.
                    WorkoutInstanceExerciseSetQueries.deleteById(context, set.localId);
                    if (null != set.serverId) {
                        if (AppPreferences.getInstance(context).isSyncEnabled())
                            BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceExerciseSetCommand(set.serverId));
                    }
                }catch(SQLException e){
                    // SQLException is wrapped because this call() declares no checked exceptions.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, "Could not delete workoutInstanceExerciseSet.");

        // Tracking runs after runInTransaction, outside the transaction.
        try {
            // A day that DateHelper.isToday accepts gives "Present", and any other day gives
            // "Past". A null anywhere along set.workoutInstanceExercise.workoutInstance throws, is
            // caught below, and skips the event.
            final String label = DateHelper.isToday(set.workoutInstanceExercise.workoutInstance.day) ?
                    "Present" : "Past";
            final AnalyticsEvent evt = new AnalyticsEvent("Content",
                    "Edit", "Set", label);
            ((HeavyApplication) context.getApplicationContext()).trackEvent(evt);
        }catch(Exception e){
            // tracking failures are ignored
        }
    }
}
