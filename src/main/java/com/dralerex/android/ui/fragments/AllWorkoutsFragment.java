/*
 * Shows the user's workouts in a grid fed by a loader, hands item clicks and per-item actions to
 * the hosting activity, and logs analytics events for them. onAttach casts the activity to
 * AllWorkoutsListener, so every click handler depends on that cast having succeeded.
 * onActivityCreated styles the grid, creates the adapter and then starts loader 0. The loader
 * callbacks replace the adapter's contents on each load and re-apply the search filter while
 * search is open.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.broadcast.WorkoutListLoader;
import com.dralerex.android.ui.adapters.WorkoutActionListener;
import com.dralerex.android.ui.adapters.WorkoutListAdapter;
import com.dralerex.android.ui.views.WorkoutItem;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DateHelper;

import java.util.GregorianCalendar;
import java.util.List;

public final class AllWorkoutsFragment extends BaseFabFragment implements
        MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, WorkoutActionListener {

    /**
     * Created in onActivityCreated before the loader starts, because onLoadFinished writes into
     * it.
     */
    WorkoutListAdapter adapter3;
    private AllWorkoutsListener listener;

    public LoaderManager.LoaderCallbacks<List<WorkoutItem>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<WorkoutItem>>() {
        @Override
        public Loader<List<WorkoutItem>> onCreateLoader(int i, Bundle bundle) {
            // The id and bundle are ignored; only one kind of loader is created here.
            return new WorkoutListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<WorkoutItem>> listLoader, List<WorkoutItem> workoutItems) {
            // Hidden in onActivityCreated, the content is shown once the first result arrives,
            // even when the list is empty.
            setContentShown(true);
            // The whole list is replaced on every load, so a reload never leaves stale or
            // duplicate rows.
            adapter3.clear();
            adapter3.addAll(workoutItems);
            adapter3.notifyDataSetChanged();
            // While the search view is open, the current query is applied again so the reloaded
            // grid shows only matches.
            if (isSearchExpanded()) {
                gridView.setFilterText(getSearchQuery());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<WorkoutItem>> listLoader) {

        }
    };


    public static AllWorkoutsFragment newInstance() {
        AllWorkoutsFragment fragment = new AllWorkoutsFragment();
        // The bundle stays empty; it reaches initLoader as its args, which onCreateLoader does not
        // read.
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createIntentFilter() {
        return "All Workouts";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails here with a
            // ClassCastException.
            listener = (AllWorkoutsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement WorkoutsListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setLayoutAnimation(null);
        setColumns();
        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.topMargin = 0;
        gridView.setLayoutParams(lp);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
        int padding2 = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        gridView.setVerticalSpacing(padding2);
        // Small padding goes on the left and right, and medium padding on the top and bottom,
        // matching the vertical spacing.
        gridView.setPadding(padding, padding2, padding, padding2);

        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.grid_anim);
        gridView.setLayoutAnimation(controller);

        adapter3 = new WorkoutListAdapter(getActivity(), this);
        setAdapter(adapter3);
        // The grid stays hidden until onLoadFinished shows it.
        setContentShown(false);
        setEmptyText(getText(R.string.all_workouts_empty));

        setHasOptionsMenu(true);

        // The screen is tracked only on a fresh start, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            final HeavyApplication application = (HeavyApplication) getActivity().getApplication();
            application.trackScreen("All Workouts");
        }

        // Loader id 0 is reused on recreation, so an existing loader hands back its last result
        // instead of loading again.
        getLoaderManager().initLoader(0, getArguments(), loaderCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.explore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onItemClick(final AdapterView<?> parent, final int position, final long id) {
        // Only a non-global workout is opened here, through the listener with its local id.
        final WorkoutItem workoutItem = (WorkoutItem) parent.getItemAtPosition(position);
        if (workoutItem != null) {
            if (workoutItem.workout.global) {
                final Integer exploreWorkoutId = workoutItem.workout.localId;
            } else {
                listener.openWorkout(workoutItem.workout.localId.intValue());
            }
        }
    }

    @Override
    public void onActionClicked() {
        listener.createWorkout();
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.create_a_workout);
    }


    /**
     * The action handlers below use the result directly, so the index must refer to a loaded item.
     */
    private WorkoutItem getItemAt(int index) {
        return (WorkoutItem) gridView.getItemAtPosition(index);
    }

    @Override
    public void onTrackNowClick(int index) {
        final WorkoutItem item = getItemAt(index);
        // The date is today's, turned by DateHelper into its int form.
        listener.trackWorkout(DateHelper.toDateInt(new GregorianCalendar()), item.workout.localId.intValue());

        trackEvent(new AnalyticsEvent(
                "UI",
                "Click",
                "Action Button",
                "Track Now"));
    }

    @Override
    public void onScheduleClick(int index) {
        final WorkoutItem item = getItemAt(index);
        listener.scheduleWorkout(item.workout.localId.intValue());

        trackEvent(new AnalyticsEvent(
                "UI",
                "Click",
                "Action Button",
                "Schedule"));
    }

    @Override
    public void onCreateScheduleClick(int index) {
        final WorkoutItem item = getItemAt(index);
        listener.createSchedule(item);

        trackEvent(new AnalyticsEvent(
                "UI",
                "Click",
                "Menu Item",
                "Create schedule"));
    }

    @Override
    public void onAddTodayClick(int index) {
        final WorkoutItem item = getItemAt(index);
        listener.addToToday(item);

        trackEvent(new AnalyticsEvent(
                "UI",
                "Click",
                "Menu Item",
                "Add to today"));
    }

    @Override
    public void onAddTomorrowClick(int index) {
        final WorkoutItem item = getItemAt(index);
        listener.addToTomorrow(item);

        trackEvent(new AnalyticsEvent(
                "UI",
                "Click",
                "Menu Item",
                "Add to tomorrow"));
    }

    @Override
    public void onEmptyViewClick() {

    }

    @Override
    protected void onSearchStateChanged(boolean expanded) {

    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // The floating button is hidden while the search view is open and comes back when it
        // closes.
        hideFab();
        return super.onMenuItemActionExpand(menuItem);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        showFab(true);
        return super.onMenuItemActionCollapse(menuItem);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The submitted query text is sent as the event label.
        trackEvent(new AnalyticsEvent(
                "Content",
                "Search",
                "Workout",
                query));
        return super.onQueryTextSubmit(query);
    }
}
