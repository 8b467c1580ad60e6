/*
 * Shows a finished workout's performance in a tabbed pager, fed by a loader that fetches a
 * WorkoutPerformancePayload for the workout instance id in the launching intent. onCreate builds
 * the pager, hides it through initViews and starts loader 1. onLoadFinished stores the payload,
 * shows the pager only when the workout has sets, and rebuilds the menu so onPrepareOptionsMenu
 * can read the workout's deleted flag. Edits raised by the pages, such as changed sets or body
 * weight, go to DataProcessor as runnables, while taps on exercises or sets open another screen or
 * an edit dialog.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.RestoreWorkoutRunnable;
import com.dralerex.android.data.process.UpdateProfileStatEntryWeight;
import com.dralerex.android.data.process.UpdateWorkoutInstanceExerciseSetRunnable;
import com.dralerex.android.ui.adapters.PerformanceReviewPagerAdapter;
import com.dralerex.android.ui.fragments.BreakdownFragmentListener;
import com.dralerex.android.ui.fragments.EditSetFragment;
import com.dralerex.android.ui.fragments.EditSetListener;

public class PerformanceReviewActivity extends ViewPagerActivity implements
		LoaderManager.LoaderCallbacks<WorkoutPerformancePayload>, EditSetListener, BreakdownFragmentListener
{

	/**
	 * Read from the intent in onCreate, where it is -1 if the extra is absent, and passed on to
	 * the pager adapter, the loader and the continue action.
	 */
	int		workoutInstanceId;
	public int selectedPage;

	/**
	 * Null until the first load finishes, and onPrepareOptionsMenu treats that as a workout that
	 * is not deleted.
	 */
	private WorkoutPerformancePayload	workoutData;

	@Override
	public void onLoadFinished(Loader<WorkoutPerformancePayload> loader, WorkoutPerformancePayload data)
	{
		new StringBuilder("onLoadFinished payload = ").append(data);
		workoutData = data;
		// The pager and tabs stay hidden when the workout has no sets, so no empty pages are
		// shown.
		final int visibility = workoutData.hasSets ? View.VISIBLE : View.GONE;

		viewPager.setVisibility(visibility);
		tabStrip.setVisibility(visibility);

		// Makes onPrepareOptionsMenu run again now that the deleted flag is known.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<WorkoutPerformancePayload> loader)
	{

	}

	/**
	 * The id is stored under the same key that onCreate reads back.
	 */
	public static Intent createIntent(Context context, Integer workoutInstanceId)
	{
		final Intent intent = new Intent(context, PerformanceReviewActivity.class);
		intent.putExtra("workoutInstanceId", workoutInstanceId);
		return intent;
	}

	@Override
	protected String getScreenName()
	{
 // The screen name can be asked for before onCreate has set up the pager, and null is returned in
 // that case.
 if ((pagerAdapter == null) || (viewPager == null))
	{
return null;
			}
		return PerformanceReviewPagerAdapter.getPageName(viewPager.getCurrentItem());
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_base;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		workoutInstanceId = getIntent().getIntExtra("workoutInstanceId", -1);

		final PerformanceReviewPagerAdapter adapter = new PerformanceReviewPagerAdapter(this,
				getSupportFragmentManager(), workoutInstanceId);

		setupViewPager(getString(R.string.performance_review), adapter);
		setHomeIndicator(R.drawable.ic_action_cancel_light, true);

		// Loader id 1 is the same id that restartLoader reuses after a workout is restored, and
		// onCreateLoader builds the loader for it.
		getSupportLoaderManager().initLoader(1, null, this);
		initViews();

		// The first page is only tracked on a fresh start, so a rotation or restore does not log
		// it again.
		if (savedInstanceState == null)
		{
			trackScreen(PerformanceReviewPagerAdapter.getPageName(0));
		}

		new MuscleGroupTotalTask(this).execute();
	}

	@Override
	public Loader<WorkoutPerformancePayload> onCreateLoader(int i, Bundle bundle)
	{
		new StringBuilder("onCreateLoader mWorkoutInstanceId = ").append(workoutInstanceId);
		return new WorkoutPerformanceLoader(this, workoutInstanceId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.performance_review, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// A missing payload counts as not deleted, so before the load the add item is hidden and
		// the view item is shown.
		final boolean deleted = (workoutData != null) && workoutData.workoutInstance.workout.deleted;

		// Add is offered only for a deleted workout and view only for one that still exists, so
		// exactly one of the two is visible.
		menu.findItem(R.id.menu_add).setVisible(deleted);
		menu.findItem(R.id.menu_view).setVisible(!deleted);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
		case R.id.menu_continue:
			onContinueWorkout();
			break;

		case R.id.menu_add:
			DataProcessor.runProcess(new RestoreWorkoutRunnable(getApplicationContext(),
					workoutData.workoutInstance));
			Toast.makeText(this, R.string.added_to_my_workouts, Toast.LENGTH_LONG).show();
            // Reloading the payload lets onLoadFinished rebuild the menu from the workout's
            // current deleted flag.
            getSupportLoaderManager().restartLoader(1, null, this);
			break;

		case R.id.menu_view:
			if (workoutData != null)
			{
				startActivity(WorkoutDetailsActivity.newIntent(getApplicationContext(),
						workoutData.workoutInstance.workout.localId));
			}
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * The pager and tab strip stay hidden until the payload arrives; onLoadFinished then shows
	 * them when the workout has sets.
	 */
	private void initViews()
	{
		viewPager.setVisibility(View.GONE);
		tabStrip.setVisibility(View.GONE);
	}

	private void onContinueWorkout()
	{
		new StringBuilder("onContinueWorkout mWorkoutInstanceId = ").append(workoutInstanceId);
		// finish() removes the review from the back stack, so going back from tracking does not
		// return here.
		startActivity(TrackingWorkoutActivity.createIntent(this, workoutInstanceId));
		finish();
	}

	@Override
	public void onPageSelected(int position)
	{
		super.onPageSelected(position);
		// Each page change is logged under the adapter's name for that position.
		trackScreen(PerformanceReviewPagerAdapter.getPageName(position));
	}

	@Override
	public final void onExerciseSelected(int exerciseId)
	{
		startActivity(ExerciseDetailsActivity.createIntent(this, exerciseId));
	}

	@Override
	public final void onSetSelected(int workoutInstanceExerciseSetId)
	{
		editSet(workoutInstanceExerciseSetId);
	}

	@Override
	protected final void applyEnterTransition()
	{
		overridePendingTransition(R.anim.bottom_up_slow, R.anim.dim);
	}

	@Override
	protected final void applyExitTransition()
	{
		this.overridePendingTransition(0, R.anim.bottom_down);
	}

	private void editSet(int localId)
	{
		final EditSetFragment dialog = EditSetFragment.newInstance(localId);
		dialog.show(getSupportFragmentManager(), "EditSetDialogFragment");
	}

	@Override
	public final void onSaveSet(WorkoutInstanceExerciseSet set, float value, int reps, Long rest)
	{
		// The set is identified by its localId, and the runnable writes the new value, reps and
		// rest.
		DataProcessor.runProcess(new UpdateWorkoutInstanceExerciseSetRunnable(this, value, reps,
				set.localId, rest));
	}

	@Override
	public final void onBodyWeightChanged(int pounds)
	{
		// The weight is stored against today's date, in pounds.
		DataProcessor.runProcess(new UpdateProfileStatEntryWeight(this, DateHelper.today(), pounds));
	}
}
