/*
 * Work that ExerciseSaveTask runs inside a database transaction. It creates or updates the task's
 * exercise, and if sync is enabled in the app preferences it queues an exercise sync command
 * asynchronously.
 */
package com.dralerex.android;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.superbus.SyncExercisesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SaveExerciseCallable implements Callable {
    final ExerciseSaveTask parentTask;

    @Override
    public final Object call() {
    	return saveExercise();
    }
    
    SaveExerciseCallable(ExerciseSaveTask task) {
    	parentTask = task;
    }
    
    private Void saveExercise() {
    	try {
			ExerciseQueries.createOrUpdate(parentTask.activity, parentTask.exercise);
			
			Context applicationContext = parentTask.activity.getApplicationContext();
			AppPreferences preferences = AppPreferences.getInstance(applicationContext);
			if(preferences.isSyncEnabled()){
				co.touchlab.android.superbus.BusHelper.submitCommandAsync(applicationContext, new SyncExercisesCommand());
			}
			
			return null;
		} 
    	catch (SQLException e) {
    		Log.e("ExerciseCreateEditActivity", "Error saving exercise", e);
    		// Wrapped as unchecked because this call() declares no checked exceptions, so the
    		// failure propagates to whoever runs the callable.
    		throw new RuntimeException(e);
		}
	} 
}
