/*
 * Runs in one transaction. It loads the workout instance by local id once, then, for each exercise
 * value in the SparseArray, saves a new WorkoutInstanceExercise linked to that instance. Each link
 * gets its display order from the current maximum. After the loop, a single sync command is
 * submitted when sync is enabled.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.util.SparseArray;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExercisesCommand;

import java.util.concurrent.Callable;

/**
 * Adds WorkoutInstanceExercises for the given exercises to a workout instance.
 */
public class UpdateWorkoutInstanceRunnable implements Runnable {

	Context context;
	int workoutInstanceId;
	/**
	 * Only the values are read through valueAt; the keys are not used.
	 */
	SparseArray<Exercise> exercises;

	public UpdateWorkoutInstanceRunnable(Context context, int workoutInstanceId, SparseArray<Exercise> exerciseIds){
		this.context = context;
		this.workoutInstanceId = workoutInstanceId;
		this.exercises = exerciseIds;
	}

	@Override
	public void run() {

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		databaseHelper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws java.sql.SQLException {

				// All links created in the loop share this one loaded instance.
				WorkoutInstance workoutInstance = WorkoutInstanceQueries.findForLocalId(context, workoutInstanceId);

				// With an empty array no rows are saved, but the sync below is still submitted
				// when sync is enabled.
				int numExercises = exercises.size();
				for(int i=0; i<numExercises; i++){

					Exercise exercise = exercises.valueAt(i);
					WorkoutInstanceExercise workoutInstanceExercise = new WorkoutInstanceExercise();
					workoutInstanceExercise.exercise = exercise;
					workoutInstanceExercise.workoutInstance = workoutInstance;
					// getMaxDisplayOrder takes no instance argument and is queried again after
					// each save in this loop.
					workoutInstanceExercise.displayOrder = WorkoutInstanceExerciseQueries.getMaxDisplayOrder(context);

					WorkoutInstanceExerciseQueries.save(context, workoutInstanceExercise);
				}
			// The sync is submitted once for the whole batch, whatever the number of exercises.
			if(AppPreferences.getInstance(context).isSyncEnabled()){
				BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExercisesCommand());
			}

				return null;
			}
		}, "Unable to update workoutExercise records");
	}

}
