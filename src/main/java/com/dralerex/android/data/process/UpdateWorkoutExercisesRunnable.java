/*
 * Runs in one transaction. It loads the workout by local id, or builds a new one with the given
 * name and the value from getMaxDisplayOrder. It saves the workout, broadcasts a WORKOUT_TABLE
 * change and, if sync is on, submits a workout sync. Then, for each exercise in the SparseArray,
 * it saves a non-global WorkoutExercise link, submits an exercise-link sync when enabled and
 * tracks an analytics event.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.util.SparseArray;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutExercisesCommand;
import com.dralerex.android.superbus.SyncWorkoutsCommand;

import java.util.concurrent.Callable;

/**
 * Adds the given exercises to a workout, creating the workout if it does not exist yet.
 */
public class UpdateWorkoutExercisesRunnable implements Runnable{

	Context context;
	int workoutId;
	/**
	 * Only the values are read through valueAt; the sparse array's keys play no part.
	 */
	SparseArray<Exercise> exercises;
	String workoutName;

	public UpdateWorkoutExercisesRunnable(Context context, int workoutId, SparseArray<Exercise> exerciseIds, String workoutName){
		this.context = context;
		this.workoutId = workoutId;
		this.exercises = exerciseIds;
		this.workoutName = workoutName;
	}

	@Override
	public void run() {

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		databaseHelper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws java.sql.SQLException {
						// workoutName is used only when no workout exists for workoutId; an
						// existing workout keeps its own name.
						Workout workout = WorkoutQueries.findWorkoutForLocalId(context, workoutId);
						if(workout == null){
							workout = new Workout(workoutName);
							workout.displayOrder = WorkoutQueries.getMaxDisplayOrder(context);
						}
						// The workout is saved even when it was found unchanged, so the links
						// below always refer to a stored workout.
						WorkoutQueries.save(context, workout);

						BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");

					 	if(AppPreferences.getInstance(context).isSyncEnabled()){
							BusHelper.submitCommandSync(context, new SyncWorkoutsCommand());
						}

						int numExercises = exercises.size();
						// An empty array gives zero passes, but the workout is still saved and
						// broadcast, and its sync is still submitted.
						for(int i=0; i<numExercises; i++){
							Exercise exercise = exercises.valueAt(i);
							WorkoutExercise workoutExercise = new WorkoutExercise();
							workoutExercise.exercise = exercise;
							workoutExercise.workout = workout;
							workoutExercise.global = false;

							// getMaxDisplayOrder takes no workout argument and is queried again on
							// each pass, after the previous link has been saved.
							workoutExercise.displayOrder = WorkoutExerciseQueries.getMaxDisplayOrder(context);
							WorkoutExerciseQueries.save(context, workoutExercise);

                            if(AppPreferences.getInstance(context).isSyncEnabled()){
                                // One sync command is submitted per exercise; for example, three
                                // exercises give three of these plus the one workout sync.
                                BusHelper.submitCommandSync(context, new SyncWorkoutExercisesCommand());
                            }

							// The analytics event is tracked inside the transaction, with the
							// exercise's name as its label.
							trackEvent(exercise);
						}
				return null;
			}

			private void trackEvent(Exercise exercise) {
				AnalyticsEvent event = new AnalyticsEvent("Content", "Add", "Exercise", exercise.name);
				((HeavyApplication)context.getApplicationContext()).trackEvent(event);
			}
		}, "Unable to update workoutExercise records");

	}

}
