/*
 * Lets the user pick exercises to add to one workout instance whose id arrives in the "EXTRA_ID"
 * extra. A loader built from that id fetches the instance. onLoadFinished stores the result in
 * workoutInstance and, when the instance has a name, hides the selection fragment's name header.
 * navigateBack saves the fragment's added exercises against the loaded instance, sets RESULT_OK
 * and finishes. It does nothing until the instance has loaded, so loading must come before saving.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dralerex.android.broadcast.WorkoutInstanceLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.UpdateWorkoutInstanceRunnable;
import com.dralerex.android.ui.fragments.ExerciseSelectFragment;

/**
 * {@link android.app.Activity} that implements a workout instance exercise selection screen.
 * The implementation for this screen will allow the user to select one or many exercises and add
 * them to a workout instance and navigate back to the workout details after saving any changes.
 */
public class WorkoutInstanceExerciseSelectActivity extends BaseExerciseSelectActivity implements LoaderManager.LoaderCallbacks {
	private WorkoutInstance workoutInstance;

	public static Intent newIntent(Context context, Integer workoutInstanceId) {
		return new Intent(context, WorkoutInstanceExerciseSelectActivity.class).putExtra("EXTRA_ID", workoutInstanceId);
	}

	@Override
	protected final String getScreenName() {
		return "Add Exercises";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_exercises);

		Bundle arguments = getIntent().getExtras();
		// The whole extras bundle becomes the args of onCreateLoader. initLoader with id 0 reuses
		// an existing loader after recreation instead of starting a new one.
		getSupportLoaderManager().initLoader(0, arguments, this);

		// A null savedInstanceState means first creation, so the screen is tracked once and not
		// again on recreation.
		if (savedInstanceState == null) {
			trackScreen(getScreenName());
		}
	}

	@Override
	public Loader<WorkoutInstance> onCreateLoader(int id, Bundle args) {
		// Bundle.getInt gives 0 when the key is absent, so the loader then looks up id 0.
		int workoutInstanceId = args.getInt("EXTRA_ID");
		return new WorkoutInstanceLoader(this, workoutInstanceId);
	}

	@Override
	public void onLoadFinished(Loader loader, Object objectLoaded) {
		WorkoutInstance objectInstance = (WorkoutInstance) objectLoaded;

		new StringBuilder("onLoadFinished workoutInstance = ").append(objectInstance == null ? null : objectInstance.toFullString());

		// The result is stored even when it is null, which clears any earlier instance and makes
		// navigateBack ignore back presses.
		workoutInstance = objectInstance;

		ExerciseSelectFragment fragment = getExerciseSelectFragment();
		if (fragment != null) {
			new StringBuilder("setWorkoutInstance workoutInstance = ").append(objectInstance == null ? null : objectInstance.toFullString());
			// A named workout instance hides the fragment's header.
			if (objectInstance != null && !TextUtils.isEmpty(objectInstance.name)) {
				fragment.showNameContainer = false;
				fragment.nameContainer.setVisibility(View.GONE);
				// Besides hiding the header, this detaches the list's scroll callbacks, so
				// scrolling no longer drives the hidden header.
				fragment.getCustomListView().setScrollViewCallbacks(null);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	protected final void navigateBack() {
		ExerciseSelectFragment fragment = getExerciseSelectFragment();

		// While no instance has loaded, the back action neither saves nor finishes, so the screen
		// stays open.
		if (workoutInstance != null) {
			SparseArray<Exercise> addedExercises = fragment.addedExercises;

			DataProcessor.runProcess(new UpdateWorkoutInstanceRunnable(getApplicationContext(), workoutInstance.localId, addedExercises));
			// RESULT_OK only says that the update process was started. The process itself runs
			// independently of this activity closing.
			setResult(RESULT_OK);
			new StringBuilder("onHomeClick exercises size = ").append(addedExercises.size());
			finish();
		}
	}

	@Override
	protected final ExerciseSelectFragment getExerciseSelectFragment() {
		return super.getExerciseSelectFragment();
	}

	@Override
	public final void onExerciseSelected(int localObjectId) {
		startActivity(ExerciseDetailsActivity.createIntent(this, localObjectId));
	}

	@Override
	public final void onFiltersSelected(String equipment, String muscle) {
		startActivity(ExerciseCreateEditActivity.createIntent(this, -1, equipment, muscle));
	}

}
