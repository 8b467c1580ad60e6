/*
 * Shows the exercises related to one exercise, passed by id in the launching intent, inside a
 * single fragment that is added on first creation. Tapping an exercise opens its details screen,
 * and the other list callbacks do nothing here.
 */
package com.dralerex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralerex.android.analytics.ObservingLoader;
import com.dralerex.android.ui.fragments.ExploreExercisesListener;
import com.dralerex.android.ui.fragments.RelatedExerciseFragment;

public class RelatedExercisesActivity extends ToolbarActivity implements
		ExploreExercisesListener
{

	/**
	 * onCreate reads the id back and defaults to -1 when it is missing.
	 */
	public static Intent createIntent(Context context, int exerciseId)
	{
		return new Intent(context, RelatedExercisesActivity.class).putExtra(
				"exerciseId", exerciseId);
	}

	@Override
	protected final String getScreenName()
	{
		final ObservingLoader loader = (ObservingLoader) getSupportFragmentManager()
				.findFragmentByTag("RelatedExercisesFragment");
		// Returns null while no fragment with this tag is attached.
		return (loader != null) ? loader.createIntentFilter() : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final int exerciseId = getIntent().getIntExtra("exerciseId", -1);
		setTitle(getString(R.string.related_exercises));

		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager brings back the existing one.
		if (savedInstanceState == null)
		{
			final RelatedExerciseFragment fragment = RelatedExerciseFragment
					.newInstance(exerciseId);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.content, fragment, "RelatedExercisesFragment")
					.commit();
		}
	}

	@Override
	public final void onExerciseClick(int exerciseId)
	{
		startActivity(ExerciseDetailsActivity.createIntent(this, exerciseId));
	}

	@Override
	public final void onEditExercise(int exerciseId)
	{

	}

	@Override
	public final void onAddExercise(int exerciseId)
	{

	}

	@Override
	public final void onRelatedExercises(int exerciseId)
	{

	}

	@Override
	public final void onFiltersChanged(String muscleGroup, String equipment)
	{

	}
}
