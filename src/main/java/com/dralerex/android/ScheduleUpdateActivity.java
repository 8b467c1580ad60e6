/*
 * Base for secondary screens told when a workout gets scheduled. With no resulting instance it
 * shows an error snackbar, and otherwise it opens ScheduleDayWorkoutActivity for that instance.
 * Back presses are offered first to the content fragment.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;

import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.process.ScheduleWorkoutInstanceRunnable;
import com.dralerex.android.data.process.ScheduleWorkoutRunnable;
import com.dralerex.android.ui.fragments.BaseScheduleFragment;

public abstract class ScheduleUpdateActivity extends BaseSecondaryActivity 
																					implements ScheduleWorkoutInstanceRunnable.ScheduleListener, 
																										ScheduleWorkoutRunnable.ScheduleListener{

	@Override
	public void onScheduleUpdated(Schedule schedule,
			final WorkoutInstance workoutInstance) {
		
		// Inside ScheduleDayWorkoutActivity nothing happens, so that screen never starts another
		// copy of itself.
		if(!(this instanceof ScheduleDayWorkoutActivity)){
			// Posted to the UI thread so the snackbar and activity start run there, whichever
			// thread delivers the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(workoutInstance == null){
						com.nispok.snackbar.Snackbar.with((Context) ScheduleUpdateActivity.this)
								.text(R.string.schedule_workout_error)
								.show(ScheduleUpdateActivity.this);
					}
					else{
						Intent intent = ScheduleDayWorkoutActivity.createIntent(ScheduleUpdateActivity.this, workoutInstance.localId);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		//If there is a fragment in the content view
		if( getContentFragment() == null ||
				//and the current fragment doesn't handle the back button, 
				! ((BaseScheduleFragment) getContentFragment()).onBackPressed() ){

			//Handle the back button here
			super.onBackPressed();
		}
	}

}
