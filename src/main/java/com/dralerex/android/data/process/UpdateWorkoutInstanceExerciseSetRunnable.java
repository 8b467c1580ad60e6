/*
 * Overwrites the weight, reps and duration of an exercise set found by local id, inside a
 * transaction, and submits a set sync when sync is enabled. Afterwards it tracks an edit event,
 * labelled by whether the set's workout instance day is today. The two constructors differ only in
 * duration: the four-argument one leaves it null. Because run() always assigns duration, that null
 * replaces any stored duration.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExerciseSetsCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class UpdateWorkoutInstanceExerciseSetRunnable implements Runnable {

	Context context;
	float weight;
	/**
	 * This stays null unless the five-argument constructor supplies it.
	 */
	Long duration;
	int reps;
	int localId;

    /**
     * The workoutInstanceExerciseSet that is loaded and updated in the run() transaction.
     */
    WorkoutInstanceExerciseSet set;

	public UpdateWorkoutInstanceExerciseSetRunnable(Context context, float weight, int reps, int localId){
		this.context = context;
		this.weight = weight;
		this.reps = reps;
		this.localId = localId;
	}

	public UpdateWorkoutInstanceExerciseSetRunnable(Context context, float weight, int reps, int localId, Long duration){
		this(context, weight, reps, localId);
		this.duration = duration;
	}

	@Override
	public void run() {

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		databaseHelper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() {
			try {
				set = WorkoutInstanceExerciseSetQueries.findWorkoutInstanceExerciseSetByLocalId(context, localId);
				set.weightRaw = weight;
				set.reps = reps;
				// This is written even when it is null, so a duration saved earlier is cleared.
				set.duration = duration;

				WorkoutInstanceExerciseSetQueries.save(context, set);

					if(AppPreferences.getInstance(context).isSyncEnabled()){
						BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExerciseSetsCommand());
					}

				return null;
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		}, "Could not create workoutInstanceExerciseSet.");

        String eventLabel;
        // Walks from the set to workoutInstanceExercise, then to workoutInstance and its day,
        // using the set field filled inside the transaction.
        if(DateHelper.isToday(set.workoutInstanceExercise.workoutInstance.day)){
            // A day equal to today gives "Present"; any other day, earlier or later, falls to
            // "Past".
            eventLabel = "Present";
        }else{
            eventLabel = "Past";
        }

        AnalyticsEvent event = new AnalyticsEvent("Content", "Edit", "Set", eventLabel);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
	}


}
