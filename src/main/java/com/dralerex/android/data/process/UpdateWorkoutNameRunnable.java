/*
 * Renames a workout found by local id inside a transaction, broadcasts a WORKOUT_TABLE change and,
 * when sync is enabled, submits a workout sync asynchronously. After the transaction it tracks an
 * edit analytics event with the workout's name. The workout field carries the loaded record out of
 * the callable so that this event can read it.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutsCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class UpdateWorkoutNameRunnable implements Runnable {

    final Context context;
    final int workoutId;
	final String newName;
	/**
	 * This is assigned only inside the transaction callable.
	 */
	Workout workout;

    public UpdateWorkoutNameRunnable(Context context, int workoutId, String workoutName){
        this.context = context;
        this.workoutId = workoutId;
		this.newName = workoutName;
    }

    @Override
    public void run() {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.runInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    workout = WorkoutQueries.findWorkoutForLocalId(context, workoutId);
					workout.name = newName;
                    WorkoutQueries.save(context, workout);

                    // The broadcast is sent from inside the callable, before runInTransaction
                    // returns.
                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");

                    if(AppPreferences.getInstance(context).isSyncEnabled()){
                        BusHelper.submitCommandAsync(context, new SyncWorkoutsCommand());
                    }

                    return null;
                } catch (SQLException e) {
                    // call() declares no checked exceptions here, so the SQLException is wrapped
                    // in an unchecked one.
                    throw new RuntimeException(e);
                }
            }
        }, "Could not save workout.");

		// Once the rename has run, workout.name holds newName, so the event is labelled with the
		// new name.
		AnalyticsEvent event = new AnalyticsEvent("Content", "Edit", "Workout", workout.name);
		((HeavyApplication)context.getApplicationContext()).trackEvent(event);
    }
}
