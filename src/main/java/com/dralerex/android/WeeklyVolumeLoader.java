/*
 * Loader that computes, off the UI thread, the training volume of the last seven days in the
 * user's display weight unit, and gives its BroadcastLoader base the exercise set table name.
 */
package com.dralerex.android;

import android.content.Context;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;

import java.sql.SQLException;
import java.util.Calendar;

final class WeeklyVolumeLoader extends BroadcastLoader {

    public WeeklyVolumeLoader(Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        return loadWeeklyVolume();
    }
    
    @Override
    protected final String getTableName() {
    	return "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
    }

    private Float loadWeeklyVolume(){
    	Float weeklyVolume;
    	
    	try {
    		Calendar referenceDate = Calendar.getInstance();
    		// Goes back seven days from now and the range ends today, so on a Thursday it starts
    		// on the previous Thursday.
    		referenceDate.add(Calendar.DATE, -7);
    		
			float totalVolume = WorkoutInstanceExerciseSetQueries.getTotalVolume(getContext(), 
					DateHelper.toDateInt(referenceDate),
					DateHelper.today());
			weeklyVolume = WeightUnits.toDisplayWeight(getContext(), totalVolume);
		} 
    	catch (SQLException e) {
			e.printStackTrace();
			// On a query failure the result is 0 instead of null.
			weeklyVolume = 0f;
		}
    	
    	return weeklyVolume;
    }
}
