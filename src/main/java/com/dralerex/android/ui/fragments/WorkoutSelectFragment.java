/*
 * Lists all workouts with their exercises for the user to pick from. In multi mode it tracks
 * checked workouts by localId. A plain row click hands the row's workout to the host through
 * WorkoutCallbacks. Data comes from WorkoutWithExercisesLoader, started with id 0 in
 * onActivityCreated. Each load replaces the adapter contents and reapplies an open search filter.
 * The checked set is saved to the instance state and restored before the adapter is built.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.data.Workout;
import com.dralerex.android.ui.adapters.WorkoutSelectAdapter;
import com.dralerex.android.ui.adapters.WorkoutSelectListener;
import com.dralerex.android.ui.views.WorkoutItem;

import java.util.List;

public final class WorkoutSelectFragment extends BaseListFragment
        implements SearchView.OnQueryTextListener, WorkoutSelectListener,
        LoaderManager.LoaderCallbacks<List<WorkoutItem>> {

    private WorkoutCallbacks callbacks;
    public WorkoutSelectAdapter workoutSelectAdapter;
    /**
     * Keyed by workout localId. It is replaced by the restored copy in onActivityCreated and
     * passed to the adapter only in multi mode.
     */
    public SparseArray<Workout> checkedWorkouts = new SparseArray<Workout>();

    private boolean multi;
    private boolean custom;

    public static WorkoutSelectFragment newInstance(boolean multi, boolean custom) {
        final WorkoutSelectFragment fragment = new WorkoutSelectFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_multi", multi);
        args.putBoolean("arg_custom", custom);

        fragment.setArguments(args);
        return fragment;
    }

    public WorkoutSelectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        if (args != null) {
            // Missing keys default to multi true and custom false. With no arguments at all, both
            // fields keep their false initial values.
            multi = args.getBoolean("arg_multi", true);
            custom = args.getBoolean("arg_custom", false);
        }
    }

    @Override
    public void onWorkoutSelected(boolean checked, Workout workout) {
        if (checked) {
            // localId is unboxed as the key, so checking the same workout twice just overwrites
            // its entry.
            checkedWorkouts.put(workout.localId, workout);
        } else {
            checkedWorkouts.remove(workout.localId);
        }

        workout.localId.intValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workout_select, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (WorkoutCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement WorkoutSelectListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSparseParcelableArray("checked", checkedWorkouts);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs before the adapter is created, so the adapter receives the restored set rather
            // than the empty initial one.
            checkedWorkouts = savedInstanceState.getSparseParcelableArray("checked");
        }

        workoutSelectAdapter = new WorkoutSelectAdapter(getActivity(), this,
                multi ? checkedWorkouts : null);
        setListAdapter(workoutSelectAdapter);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so workout_select's items are not added
        // twice.
        menu.clear();
        inflater.inflate(R.menu.workout_select, menu);

        menu.findItem(R.id.action_add).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.action_add: {
                // Both the add action and the empty-state button call onWorkoutRefresh on the
                // host.
                callbacks.onWorkoutRefresh();
                result = true;
            }
            break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public Loader<List<WorkoutItem>> onCreateLoader(int id, Bundle args) {
        return new WorkoutWithExercisesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<WorkoutItem>> loader, List<WorkoutItem> items) {
        getListView().scheduleLayoutAnimation();

        // notifyOnChange is switched off before clear and addAll. The list is then refreshed by
        // the single explicit notifyDataSetChanged after both edits.
        workoutSelectAdapter.notifyOnChange = false;
        workoutSelectAdapter.clear();
        workoutSelectAdapter.addAll(items);
        workoutSelectAdapter.notifyDataSetChanged();

        showEmptyButton(R.drawable.ic_action_add_inverse, R.string.empty_desc_my_workouts,
                R.string.create_a_workout);

        // A reload replaces the rows, so an open search query is applied again to filter the new
        // data.
        if (isSearchExpanded()) {
            getListView().setFilterText(getSearchQuery());
        }

        hideProgress();
    }

    @Override
    public void onLoaderReset(Loader<List<WorkoutItem>> loader) {

    }

    @Override
    public void onEmptyButtonClick() {
        callbacks.onWorkoutRefresh();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        trackEvent(new AnalyticsEvent("Content",
                "Search", "Workout", query));
        return super.onQueryTextSubmit(query);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter position is used directly to fetch the WorkoutItem, and only its workout
        // goes to the host.
        final WorkoutItem item = workoutSelectAdapter.getItem(position);
        callbacks.onWorkoutLoaded(item.workout);
    }
}
