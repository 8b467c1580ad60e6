package com.dralerex.android;

import android.os.AsyncTask;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;

final class ExerciseSaveTask extends AsyncTask {
    final ExerciseCreateEditActivity activity;
    Exercise exercise;

    @Override
    protected final Object doInBackground(Object[] params) {
    	// The exercise is at index 0 (a raw execute(exercise) passes an Object[]). It has to be
    	// stored before the callable is built, because the callable reads it.
    	exercise = (Exercise) params[0];
    	SaveExerciseCallable saveExerciseCallable = new SaveExerciseCallable(this);
		DatabaseHelper.getInstance(activity)
						.runInTransaction(saveExerciseCallable, "Could not save exercise.");
		
		return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
    	// This runs on the UI thread after the transaction: it confirms the save, opens the
    	// details screen and closes this one.
    	ExerciseCreateEditActivity.trackExerciseSaved(activity, exercise.name);
    	activity.startActivity(ExerciseDetailsActivity.createIntent(activity, exercise.localId));
		activity.finish();
    }
    
    ExerciseSaveTask(ExerciseCreateEditActivity activity){
    	super();
    	this.activity = activity;
    }
}
