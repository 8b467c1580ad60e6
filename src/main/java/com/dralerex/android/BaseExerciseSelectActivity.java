/*
 * Base for screens that pick an exercise under a done-style toolbar: onCreate adds an
 * ExerciseSelectFragment under a fixed tag, and getExerciseSelectFragment looks it up by that tag.
 * The selection callbacks do nothing unless a subclass overrides them.
 */
package com.dralerex.android;

import android.os.Bundle;

import com.dralerex.android.ui.fragments.ExerciseSelectFragment;
import com.dralerex.android.ui.fragments.ExerciseSelectListener;

public abstract class BaseExerciseSelectActivity extends ToolbarActivity 
												 implements ExerciseSelectListener {
	
	@Override
	protected final void setupActionBar(boolean done) {
		// The flag is ignored and true is always passed up, and final stops subclasses from
		// changing that.
		super.setupActionBar(true);
	}
	
	protected void addExerciseSelectFragment(){
		getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, ExerciseSelectFragment.newInstance(), 
								"ExerciseSelectFragment")
					.commit();
	}
	
	protected ExerciseSelectFragment getExerciseSelectFragment(){
		return (ExerciseSelectFragment) getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On restore the fragment manager brings back the tagged fragment itself, so adding it
        // again would stack a second copy.
        if(savedInstanceState == null){
        	addExerciseSelectFragment();
        }
    }
    
	@Override
	public void onExerciseSelected(int exerciseId) {
	}

	@Override
	public void onFiltersSelected(String filterField, String filterValue) {
	}
}
