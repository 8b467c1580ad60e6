/*
 * Lets the user choose one workout, either to return it to the caller or to open its details. When
 * the activity is launched with ACTION_PICK, a selection puts the workout and the caller's
 * "exerciseId" extra (-1 if absent) into the result and finishes. Otherwise it starts
 * WorkoutDetailsActivity. The same pick mode is passed to the list fragment when it is created.
 */
package com.dralerex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dralerex.android.data.Workout;
import com.dralerex.android.ui.fragments.WorkoutCallbacks;
import com.dralerex.android.ui.fragments.WorkoutSelectFragment;

public class WorkoutSingleSelectActivity extends ToolbarActivity implements WorkoutCallbacks {
	@Override
	protected final String getScreenName() {
		return "Select Workout";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.select_workout));
		getSupportActionBar().setElevation(getResources().getDimension(R.dimen.elevation_4));

		// Only on first creation; after recreation the restored fragment is reused instead of
		// being added twice.
		if (savedInstanceState == null) {
			WorkoutSelectFragment fragment = WorkoutSelectFragment.newInstance(false, isPickAction());
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content, fragment, "WorkoutSelectFragment").commit();
			trackScreen("Select Workout");
		}

		// Runs on every onCreate, including recreation, so the slide-up transition is applied each
		// time.
		overridePendingTransition(R.anim.bottom_up_slow, R.anim.fake_fade);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public final void onWorkoutLoaded(Workout workout) {
		Intent callingIntent = getIntent();

		if (isPickAction()) {
			Intent intent = new Intent();
			intent.putExtra("extra_workout", workout);
			intent.putExtra("exerciseId", callingIntent.getIntExtra("exerciseId", -1));
			setResult(RESULT_OK, intent);
			finish();
			// Returning here keeps pick mode from also opening the details screen.
			return;
		}

		startActivity(WorkoutDetailsActivity.newIntent(this, workout.localId.intValue()));
	}

	@Override
	public final void onWorkoutRefresh() {
		startActivity(WorkoutCreateActivity.createIntent(this));
	}

	private boolean isPickAction() {
		return Intent.ACTION_PICK.equals(getIntent().getAction());
	}
	
}
