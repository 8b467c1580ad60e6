/*
 * Background task that sums the per-muscle-group volume of the activity's workout instance.
 * computeTotalVolume runs off the UI thread, and onPostExecute runs on it. If the total is
 * positive, onPostExecute writes it to the activity's selectedPage field and rebuilds the options
 * menu.
 */
package com.dralerex.android;

import android.os.AsyncTask;

import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.sql.SQLException;
import java.util.Collection;

final class MuscleGroupTotalTask extends AsyncTask {
    final PerformanceReviewActivity activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        return computeTotalVolume();
    }

    @Override
    protected final void onPostExecute(Object result) {
        int totalVolume = (Integer)result;
        // A zero total, which is also what a SQLException produces, leaves the activity untouched.
        if(totalVolume > 0) {
            activity.selectedPage = totalVolume;
            activity.supportInvalidateOptionsMenu();
        }
    }

    MuscleGroupTotalTask(PerformanceReviewActivity activity) {
    	super();
    	this.activity = activity;
    }

    private Integer computeTotalVolume(){
    	float totalVolume = 0;
    	try {
    		Collection<Float> values = WorkoutInstanceExerciseSetQueries.getMuscleGroupDistribution(
					activity.getApplicationContext(), 
					Integer.valueOf(activity.workoutInstanceId)).values();
    		
    		for(Float volume : values){
    			// The sum is kept as a float and truncated to int only once, on return:
    			// adding 12.7 then 3.9 gives 16.
    			totalVolume += volume;
    		}
		} 
    	catch (SQLException e) {
			e.printStackTrace();
		}
    	return (int) totalVolume;
    }
}
