/*
 * Moves a workout instance to a new day and clears its schedule inside a transaction, then submits
 * an instance sync when sync is enabled. After the transaction it tracks an "Un-schedule"
 * analytics event. The instance loaded inside the callable is kept in a field so that the event
 * code after runInTransaction can read its name.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class UpdateWorkoutInstanceDayRunnable implements Runnable {

	final Context context;
	final int newDay;
    /**
     * This is a boxed Integer, and it is passed as is to findForLocalId.
     */
    Integer localId;
	WorkoutInstance workoutInstance;

	public UpdateWorkoutInstanceDayRunnable(Context context, Integer workoutInstanceId, int newDay){
		this.context = context;
        this.localId = workoutInstanceId;
        this.newDay = newDay;
    }

	@Override
	public void run() {

		DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {

                workoutInstance = WorkoutInstanceQueries.findForLocalId(context, localId);
                // Clearing the schedule is what makes this an un-schedule: the saved row is
                // detached from its schedule as well as moved to newDay.
                workoutInstance.schedule = null;
                workoutInstance.day = newDay;

                WorkoutInstanceQueries.save(context, workoutInstance);


                if(AppPreferences.getInstance(context).isSyncEnabled()){
                    BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
                }

				return null;
			}
		}, "Could not update workoutInstance");

		// This reads the workoutInstance field that was assigned inside the callable above.
		AnalyticsEvent event = new AnalyticsEvent("Content", "Un-schedule", "Workout", workoutInstance.name);
		((HeavyApplication)context.getApplicationContext()).trackEvent(event);
	}

}
