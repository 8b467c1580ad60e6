package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dralerex.android.broadcast.WorkoutLoader;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.UpdateWorkoutExercisesRunnable;
import com.dralerex.android.ui.fragments.ExerciseSelectFragment;

/**
 * {@link android.app.Activity} that implements a workout exercise selection screen. The
 * implementation for this screen will allow the user to select one or many exercises, add them to
 * a workout and navigate back to the workout details after saving any changes.
 */
public class WorkoutExerciseSelectActivity extends BaseExerciseSelectActivity implements LoaderManager.LoaderCallbacks {
	protected Workout workout;

	public static Intent newIntent(Context context, int workoutId) {
		return new Intent(context, WorkoutExerciseSelectActivity.class).putExtra("objectId", workoutId);
	}

	@Override
	public String getScreenName() {
		return "Select Exercises";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_exercises);

		Bundle arguments = getIntent().getExtras();

		// The loader only starts when the ID extra is present. Without it, workout stays null.
		if (arguments != null && arguments.containsKey("objectId")) {
			getSupportLoaderManager().initLoader(0, arguments, this);
		}

		// The screen is tracked only on first creation, not again when the activity is recreated.
		if (savedInstanceState == null) {
			trackScreen(getScreenName());
		}
	}

	@Override
	public Loader<Workout> onCreateLoader(int id, Bundle args) {
		// The key must match newIntent. getInt yields 0 if it is absent.
		int workoutId = args.getInt("objectId");
		return new WorkoutLoader(this, workoutId);
	}

	@Override
	public void onLoadFinished(Loader loader, Object loadedWorkout) {
		Workout workout = (Workout) loadedWorkout;

		// A null result leaves the previous workout and the header untouched.
		if (workout != null) {
			this.workout = workout;
			ExerciseSelectFragment fragment = getExerciseSelectFragment();
			if (fragment != null) {
				new StringBuilder("setWorkout workout = ").append(workout.toFullString());
				// A named workout hides the fragment's header.
				if (workout != null && !TextUtils.isEmpty(workout.name)) {
					fragment.showNameContainer = false;
					fragment.nameContainer.setVisibility(View.GONE);
					// Clearing the scroll callbacks stops scrolling from showing the hidden header
					// again.
					fragment.getCustomListView().setScrollViewCallbacks(null);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	protected final ExerciseSelectFragment getExerciseSelectFragment() {
		return super.getExerciseSelectFragment();
	}

	@Override
	protected void navigateBack() {
		SparseArray<Exercise> addedExercises = getExerciseSelectFragment().addedExercises;

		// Saves the added exercises together with the workout's current name in one process, then
		// closes the screen.
		// The id comes from the intent, so a save before the workout has loaded still reaches it.
		DataProcessor.runProcess(new UpdateWorkoutExercisesRunnable(getApplicationContext(), getIntent().getIntExtra("objectId", -1), addedExercises, workout != null ? workout.name : null));
		this.finish();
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
