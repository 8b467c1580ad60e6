/*
 * Loader that fetches the media records of one exercise through ExerciseMediaQueries on a
 * background thread, and gives its BroadcastLoader base the exercise table name.
 */
package com.dralerex.android;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.query.ExerciseMediaQueries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class ExerciseMediaLoader extends BroadcastLoader {

    private int exerciseId;

    public ExerciseMediaLoader(Context context, int exerciseId) {
        super(context);
        this.exerciseId = exerciseId;
    }

    @Override
    public final Object loadInBackground() {
        return loadExerciseImages();
    }
    
    @Override
    protected final String getTableName() {
    	return "EXERCISE_TABLE";
    }

    private List<ExerciseMedia> loadExerciseImages(){
    	// Starts empty so that on a SQLException, which is only printed, callers get an empty list
    	// instead of null.
    	List<ExerciseMedia> exerciseMediasList = new ArrayList<ExerciseMedia>();
    	
    	try {
			exerciseMediasList = ExerciseMediaQueries.findImagesForExercise(getContext(), exerciseId);
		} 
    	catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return exerciseMediasList;
    }
}
