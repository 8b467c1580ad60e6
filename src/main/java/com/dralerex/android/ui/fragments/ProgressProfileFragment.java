/*
 * Shows every stored profile stats entry in a list with a filter spinner and a sort spinner. A
 * loader built in onCreateLoader runs the query for the chosen filter. The sort spinner reorders
 * the adapter's items in place without reloading. Tapping a row reports its date to the host
 * through ProgressProfileFragmentCallbacks. The delete menu action runs a background deletion, and
 * the add actions open the entry activity with no date.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.ProgressProfileEntryActivity;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.broadcast.FilterableListLoader;
import com.dralerex.android.broadcast.ProfileStatsLoader;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteProfileStatEntryRunnable;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.ui.views.ItemActions;
import com.dralerex.android.ui.adapters.MenuItemListener;
import com.dralerex.android.ui.adapters.ProfileStatsAdapter;
import com.dralerex.android.ui.widget.SkinnySpinner;
import com.dralerex.android.ui.widget.SpinnerSelectionListener;
import com.dralerex.android.ui.widget.SpinnerView;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ProgressProfileFragment extends FabFragment
        implements LoaderManager.LoaderCallbacks<List<ProfileStatsEntry>>,
        ItemActions, MenuItemListener,
        SpinnerSelectionListener {

    /**
     * Set in onAttach; a host without the interface fails there with a ClassCastException.
     */
    private ProgressProfileFragmentCallbacks callbacks;

    private View filtersView;
    private SkinnySpinner leftSpinner;
    private SkinnySpinner rightSpinner;

    private ProfileStatsAdapter adapter;

    /**
     * Position chosen in the left spinner; 0 means unfiltered. It is read each time a loader is
     * created.
     */
    private int filterIndex;

    public static ProgressProfileFragment newInstance() {
        return new ProgressProfileFragment();
    }

    @Override public String createIntentFilter() {
        // Same name that is sent to trackScreen.
        return "Body Progress";
    }

    @Override protected int getLayoutResId() {
        return R.layout.fragment_listview_filters;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (ProgressProfileFragmentCallbacks) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(
                    "Activity must implement ProgressProfileFragment.Callbacks");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Loader id 0 is reused by restartLoader when the filter changes.
        getLoaderManager().initLoader(0, null, this);

        // trigger animation of the filters view
        Animation filterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
        // The filter bar slides down after a 250 ms delay. filtersView is already assigned because
        // onViewCreated runs before onActivityCreated.
        filterAnimation.setStartOffset(250);
        filtersView.startAnimation(filterAnimation);
        filtersView.setVisibility(View.VISIBLE);

        // The screen is tracked only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            ((HeavyApplication) getActivity().getApplication()).trackScreen("Body Progress");
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, including any added earlier by the host.
        menu.clear();
    }

    @Override public Loader<List<ProfileStatsEntry>> onCreateLoader(int id, Bundle args) {
        // The anonymous subclass supplies only the two queries; choosing between them is left to
        // the loader.
        FilterableListLoader profileStatsLoader = new ProfileStatsLoader(getActivity()) {

            @Override
            protected List<ProfileStatsEntry> loadAllEntries() throws SQLException {
                return ProfileStatsEntryQueries.getAll(getContext());
            }

            @Override
            protected List<ProfileStatsEntry> loadEntriesBetween(int lowerBound, int upperBound) throws SQLException {
                return ProfileStatsEntryQueries.getEntriesBetween(getContext(), lowerBound, upperBound, false);
            }

        };

        // A spinner position maps straight to the enum's ordinal, e.g. position 2 selects
        // Filter.values()[2]. getDisplayValues must therefore list the filters in enum order.
        if (filterIndex > 0) {
            final ProfileStatsEntry.Filter filter = ProfileStatsEntry.Filter.values()[filterIndex];
            profileStatsLoader.filterEnabled = true;
            profileStatsLoader.filter = filter;
        }
        return profileStatsLoader;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(R.color.gym_white));

        Resources resources = getResources();

        final int fabSize = resources.getDimensionPixelSize(R.dimen.height_small);
        final int cardListMargin = resources.getDimensionPixelSize(R.dimen.card_list_margin);
        final int cardListMarginTopBottom = resources.getDimensionPixelSize(R.dimen.padding_medium);

        ListView listView = getListView();
        // If height_small is 40px and padding_medium 16px, the top padding is 56px and the bottom
        // 40px.
        listView.setPadding(cardListMargin, cardListMarginTopBottom + fabSize, cardListMargin, fabSize);
        listView.setDivider(resources.getDrawable(R.drawable.divider_medium));
        listView.setSelector(android.R.color.transparent);

        adapter = new ProfileStatsAdapter(getActivity(), this);
        setListAdapter(adapter);
        // The list stays hidden until onLoadFinished shows it.
        setListShown(false);

        filtersView = view.findViewById(R.id.filters);
        ViewCompat.setElevation(filtersView, getResources().getDimension(R.dimen.elevation_4));

        leftSpinner = createSpinner(R.id.spinner_left,
                ProfileStatsEntry.Filter.getDisplayValues());
        leftSpinner.setDropDownAnchor(view.findViewById(R.id.anchor_left));

        rightSpinner = createSpinner(R.id.spinner_right,
                new String[] { getString(R.string.new_old), getString(R.string.old_new) });
        rightSpinner.setDropDownAnchor(view.findViewById(R.id.anchor_right));
    }

    private SkinnySpinner createSpinner(int spinnerResId, String[] items) {
        // Relies on getView(), which is already set when onViewCreated runs.
        SkinnySpinner spinner = (SkinnySpinner) getView().findViewById(spinnerResId);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_inverse,
                android.R.id.text1, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(arrayAdapter);

        return spinner;
    }

    @Override public void onItemSelected(SpinnerView<?> spinnerView, int position) {
        switch (spinnerView.getId()) {
            case R.id.spinner_left:
                // The new index only takes effect through the loader that restartLoader creates.
                filterIndex = position;
                resetScrollPosition();
                getLoaderManager().restartLoader(0, null, this);
                break;
            case R.id.spinner_right:
                // With an empty adapter the choice is ignored, and onLoadFinished resets the
                // spinner to position 0 on the next load.
                if (!adapter.isEmpty()) {
                    // Position 0 is new to old (descending) and position 1 is old to new.
                    adapter.ascending = position == 1;
                    Comparator comparator = ProfileStatsEntry.getComparator(adapter.ascending);
                    // sort both the working and the original item lists
                    synchronized (adapter.lock) {
                        if (adapter.originalItems != null) {
                            Collections.sort(adapter.originalItems, comparator);
                        }
                        Collections.sort(adapter.items, comparator);
                    }
                    // The adapter is told about the change only when it has notification on.
                    if (adapter.notifyOnChange) {
                        adapter.notifyDataSetChanged();
                    }
                    getListView().setSelection(0);
                }
                break;
        }
    }

    @Override public void onEmptyButtonClick() {
        // Both the empty-list button and the action open the entry activity with no date.
        scheduleListAnimation();
    }

    @Override public void onActionClicked() {
        scheduleListAnimation();
    }

    @Override public CharSequence getTitle() {
        return getText(R.string.add_a_weight);
    }

    private void scheduleListAnimation() {
        Intent i = ProgressProfileEntryActivity.createIntent(getActivity(), null);
        getActivity().startActivity(i);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ProfileStatsEntry entry = (ProfileStatsEntry) l.getItemAtPosition(position);

        // A null item, if the position maps to none, is ignored.
        if (entry != null) {
            callbacks.onEntrySelected(entry.date);
        }
    }

    @Override public void onItemMenuClick(MenuItem item, int position, long id, int resId) {
        ProfileStatsEntry entry = adapter.getItem(position);

        switch (resId) {
            case R.id.delete:
                // Deletion runs through DataProcessor instead of on the click.
                DataProcessor.runProcess(
                        new DeleteProfileStatEntryRunnable(getActivity(), entry.date));
                break;
        }

        // Every overflow click is tracked with the item's title, whichever action it was.
        trackEvent(new AnalyticsEvent("UI", "Click", "Overflow", (String) item.getTitle()));
    }

    @Override
    public void onLoadFinished(Loader<List<ProfileStatsEntry>> loader, List<ProfileStatsEntry> list) {
        if (list != null) {
            list.isEmpty();
            // A null result leaves the old entries in place, but the list is still shown below.
            adapter.setEntries(list);
            // Each load resets sorting to new to old.
            rightSpinner.setSelection(0); // new -> old
        }

        showEmptyButton(R.drawable.ic_action_add_inverse, R.string.empty_desc_weight, R.string.add_a_weight);
        setListShown(true);
    }

    @Override public void onLoaderReset(Loader<List<ProfileStatsEntry>> loader) {
    }

}
