/*
 * Lists the exercises related to one exercise, whose id arrives in the fragment arguments under
 * "exerciseId". onActivityCreated passes those arguments to the loader, and onCreateLoader reads
 * the id from them to build a RelatedExercisesLoader. The results fill an ExerciseGridAdapter, and
 * a tapped row's id goes to the host's ExploreExercisesListener, which the host activity must
 * implement.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.ui.views.ItemActions;
import com.dralerex.android.ui.adapters.ExerciseGridAdapter;

import java.util.List;

/**
 * Provides users a list of related exercises for the current focus exercise.
 */
public final class RelatedExerciseFragment extends ExerciseBaseListFragment
        implements LoaderManager.LoaderCallbacks<List<Exercise>>, ItemActions {

    public static RelatedExerciseFragment newInstance(int exerciseId) {
        RelatedExerciseFragment fragment = new RelatedExerciseFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in onCreateLoader.
        args.putInt("exerciseId", exerciseId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public String createIntentFilter() {
        return "Related Exercise";
    }

    private ExerciseGridAdapter adapter;
    private ExploreExercisesListener callbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without ExploreExercisesListener fails here with a descriptive
            // ClassCastException.
            callbacks = (ExploreExercisesListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString()
                    + " must implement ExploreExercisesListener.");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources resources = getResources();

        final int cardListMargin = resources.getDimensionPixelSize(R.dimen.padding_small);
        final int cardListMarginTopBottom = resources.getDimensionPixelSize(R.dimen.padding_medium);

        // list config
        ListView listView = getListView();
        listView.setSelector(android.R.color.transparent);
        listView.setDivider(null);
        // With no divider, the divider height only spaces the rows, using the same gap as the side
        // padding.
        listView.setDividerHeight(cardListMargin);
        listView.setPadding(cardListMargin, cardListMarginTopBottom, cardListMargin, cardListMarginTopBottom);
        // Turning off clipping lets rows draw into the padding while scrolling.
        listView.setClipToPadding(false);

        adapter = new ExerciseGridAdapter(getActivity(), this, true);
        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getString(R.string.no_exercises));

        setHasOptionsMenu(true);

        // The arguments become the loader's args, which onCreateLoader needs for the exercise id.
        getLoaderManager().initLoader(0, getArguments(), this);

        // Tracked only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            ((HeavyApplication) getActivity().getApplication()).trackScreen("Related Exercise");
        }
    }

    @Override
    public Loader<List<Exercise>> onCreateLoader(int id, Bundle args) {
        return new RelatedExercisesLoader(getActivity(), args.getInt("exerciseId"));
    }

    @Override
    public void onLoadFinished(Loader<List<Exercise>> loader, List<Exercise> exercises) {
        // A null result keeps the current items, but the list is still shown with its empty text.
        if (exercises != null) {
            adapter.setItems(exercises);
        }
        setListShown(true);
    }

    @Override public void onLoaderReset(Loader<List<Exercise>> loader) {
    }

    @Override
    public void onItemMenuClick(MenuItem item, int position, long id, int titleResId) {
    }

    @Override
    public void onListItemClick(ListView listView, View listItemView, int position, long id) {
        // The row id is narrowed to int and passed as the exercise id.
        callbacks.onExerciseClick((int) id);
    }
}
