/*
 * Shows a multi-select list of workouts and, when the user navigates back, schedules every checked
 * workout on the date passed in the launching intent. onCreate adds the WorkoutSelectFragment
 * under the tag "WorkoutSelectFragment" only on first creation. navigateBack finds the fragment
 * again by that tag to read checkedWorkouts. Picking a single workout opens its details, and the
 * refresh callback opens workout creation.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dralerex.android.data.Workout;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.ScheduleSelectedWorkoutsRunnable;
import com.dralerex.android.ui.fragments.WorkoutCallbacks;
import com.dralerex.android.ui.fragments.WorkoutSelectFragment;

public class WorkoutSelectActivity extends ToolbarActivity implements WorkoutCallbacks {
	public static Intent newIntent(Context context, int date) {
		return new Intent(context, WorkoutSelectActivity.class).putExtra("date", date);
	}

	@Override
	protected final String getScreenName() {
		return "Select Workouts";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the existing fragment, so adding it again
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			WorkoutSelectFragment fragment = WorkoutSelectFragment.newInstance(true, false);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content, fragment, "WorkoutSelectFragment").commit();
			trackScreen("Select Workouts");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected final void setupActionBar(boolean enableBack) {
		// Always enables the back arrow, whatever argument the caller passes.
		super.setupActionBar(true);
		setTitle(R.string.select_workouts);
		getSupportActionBar().setElevation(getResources().getDimension(R.dimen.elevation_4));
	}

	@Override
	protected final void navigateBack() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		WorkoutSelectFragment fragment = (WorkoutSelectFragment) fragmentManager.findFragmentByTag("WorkoutSelectFragment");

		// With no fragment or nothing checked, the screen closes without scheduling anything.
		if (fragment != null && fragment.checkedWorkouts.size() > 0) {
			Intent intent = getIntent();
			// The date defaults to 0 when the extra is missing.
			int currentDate = intent.getIntExtra("date", 0);

			DataProcessor.runProcess(new ScheduleSelectedWorkoutsRunnable(this, fragment.checkedWorkouts, currentDate));
		}
		finish();
	}


	@Override
	public final void onWorkoutLoaded(Workout workout) {
		startActivity(WorkoutDetailsActivity.newIntent(this, workout.localId.intValue()));
	}

	@Override
	public final void onWorkoutRefresh() {
		startActivity(WorkoutCreateActivity.createIntent(this));
	}
}
