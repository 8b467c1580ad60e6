/*
 * Grid of exercises filtered by two spinners: muscle groups on the left and equipment on the
 * right. Each spinner change rebuilds the empty state, schedules the grid animation and restarts
 * loader 0. That loader's onCreateLoader reads the current selections and the customOnly flag.
 * onLoadFinished puts the results into the adapter and reapplies any open search text. Item
 * clicks, overflow menu items and the action button are forwarded to the host activity, which must
 * implement ExploreExercisesListener.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.broadcast.ExerciseListLoader;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.ui.adapters.ExerciseGridAdapter;
import com.dralerex.android.ui.adapters.MenuItemListener;
import com.dralerex.android.ui.widget.AbsSpinner;
import com.dralerex.android.ui.widget.SkinnySpinner;
import com.dralerex.android.ui.widget.SpinnerSelectionListener;
import com.dralerex.android.ui.widget.SpinnerView;

import java.util.List;

public final class ExerciseListFragment extends BaseFabFragment implements LoaderCallbacks<List<Exercise>>,
    MenuItemListener, SpinnerSelectionListener {

  /**
   * Set in onAttach; every forwarded user action goes through it.
   */
  private ExploreExercisesListener listener;
  /**
   * Kept so the intro card's dismiss runnable can remove this header from the grid.
   */
  View hintView;
  private View filtersView;

  @Override
  public void onLoadFinished(final Loader<List<Exercise>> loader, List<Exercise> exercises) {
    // Content was hidden in onActivityCreated and is shown once the first result arrives.
    setContentShown(true);
    adapter2.setItems(exercises);
    // The new items replace the old ones, so an expanded search has its query applied to the grid
    // again to keep narrowing the fresh list.
    if (isSearchExpanded()) {
      gridView.setFilterText(getSearchQuery());
    }
  }

  /**
   * Stores the flag under arg_custom_only. onActivityCreated reads it only when there is no saved
   * state.
   */
  public static ExerciseListFragment newInstance(final boolean customOnly) {
    ExerciseListFragment frag = new ExerciseListFragment();
    Bundle b = new Bundle();
    b.putBoolean("arg_custom_only", customOnly);
    frag.setArguments(b);
    return frag;
  }

  private ExerciseGridAdapter adapter2;
  private SkinnySpinner leftSpinner;
  private SkinnySpinner rightSpinner;
  /**
   * Passed to the loader on every restart, so changing it takes effect on the next
   * reloadExercises.
   */
  public boolean customOnly;

  @Override
  public String createIntentFilter() {
    return "Exercises List";
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      listener = (ExploreExercisesListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + "must implement ExploreExercisesListener");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    // The runnable given to addIntroCard removes the returned card from the grid's headers.
    hintView = addIntroCard("explore_exercises_frag_hint", R.drawable.ic_intro_exercises, R.string.intro_exercises_title,
        R.string.intro_exercises_text, true, new Runnable() {
          @Override
          public void run() {
            if (hintView != null) {
              gridView.removeHeader(hintView);
            }
          }
        });

    gridView.setDrawSelectorOnTop(false);
    int bottomPadding = getResources().getDimensionPixelSize(R.dimen.padding_small);
    // The top padding is the ab_height dimension plus the small padding. For example, 56 + 8 gives
    // 64 px above the first row.
    int topPadding = getResources().getDimensionPixelSize(R.dimen.ab_height) + bottomPadding;
    gridView.setVerticalSpacing(0);
    gridView.setPadding(0, topPadding, 0, bottomPadding);
    gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.grid_anim));
    adapter2 = new ExerciseGridAdapter(getActivity(), this, false);
    setAdapter(adapter2);

    // Hidden until onLoadFinished reports the first load.
    setContentShown(false);

    View v = getView();
    filtersView = v.findViewById(R.id.filters);
    ViewCompat.setElevation(filtersView, getResources().getDimension(R.dimen.elevation_4));
    filtersView.setVisibility(View.VISIBLE);

    leftSpinner = (SkinnySpinner) v.findViewById(R.id.spinner_left);
    leftSpinner.setDropDownAnchor(v.findViewById(R.id.anchor_left));
    // Position 0 is treated as "no filter" by updateEmptyState, and setSelection(0) is how filters
    // are cleared.
    setupSpinner(leftSpinner, MuscleGroup.getNames(true));
    rightSpinner = (SkinnySpinner) v.findViewById(R.id.spinner_right);
    rightSpinner.setDropDownAnchor(v.findViewById(R.id.anchor_right));
    setupSpinner(rightSpinner, Equipment.getNames(true));
    // Must run after both spinners have adapters, because it reads both selected positions.
    updateEmptyState();

    // A saved value takes precedence over the creation argument, so the flag in effect before
    // recreation is kept.
    if (savedInstanceState != null) {
      customOnly = savedInstanceState.getBoolean("state_custom_only");
    } else {
      customOnly = getArguments().getBoolean("arg_custom_only");
    }
    // Started last, because onCreateLoader reads both spinners and customOnly, which are only
    // ready at this point.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("state_custom_only", customOnly);
  }

  @Override
  public Loader<List<Exercise>> onCreateLoader(int id, Bundle args) {
    // A null filter means the spinner shows its "all" entry.
    final MuscleGroup muscleGroup = getSelectedMuscleGroup();
    final Equipment equipment = getSelectedEquipment();
    new StringBuilder("onCreateLoader custom only = ").append(customOnly).append(" muscleGroup = ").append(muscleGroup)
        .append(" equipment = ").append(equipment);
    return new ExerciseListLoader(getActivity(), muscleGroup, equipment, customOnly);
  }

  @Override
  public void onLoaderReset(Loader<List<Exercise>> loader) {
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.explore, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  protected void onSearchStateChanged(boolean expanded) {
    // The button is hidden while the search view is expanded and shown again when it collapses.
    showFab(!expanded);
  }

  @Override
  protected void onItemClick(AdapterView<?> parent, int position, long id) {
    listener.onExerciseClick((int) id);
  }

  @Override
  public void onActionClicked() {
    // Passes the raw spinner strings, which include the "all" labels when no filter is chosen.
    listener.onFiltersChanged((String) leftSpinner.getSelectedItem(), (String) rightSpinner.getSelectedItem());
  }

  @Override
  public CharSequence getTitle() {
    return getText(R.string.create_exercise);
  }

  @Override
  public void onItemSelected(SpinnerView<?> spinner, int position) {
    updateEmptyState();
    scheduleGridAnimation();
    reloadExercises();

    // The analytics label falls back to a fixed "all" text when the selected entry maps to no
    // filter.
    String filter;
    // An identity comparison tells which spinner fired; anything other than the right spinner is
    // treated as the muscle spinner.
    if (spinner == rightSpinner) {
      Equipment equipment = getSelectedEquipment();
      filter = equipment != null ? equipment.getName() : "All Equipment";
    } else {
      MuscleGroup mg = getSelectedMuscleGroup();
      filter = mg != null ? mg.getName() : "All Muscles";
    }
    trackEvent(new AnalyticsEvent("Content", "Filter", "Exercise", filter));
  }

  @Override
  public void onItemMenuClick(MenuItem item, int position, long id, int menuItemId) {
    // Unknown menu ids are ignored, but the click is still logged below.
    switch (menuItemId) {
      case R.id.menu_add:
        listener.onAddExercise((int) id);
        break;
      case R.id.menu_edit:
        listener.onEditExercise((int) id);
        break;
      case R.id.menu_related:
        listener.onRelatedExercises((int) id);
        break;
    }
    trackEvent(new AnalyticsEvent("UI", "Click", "Overflow", (String) item.getTitle()));
  }

  @Override
  public void onEmptyViewClick() {
    leftSpinner.setSelection(0);
    rightSpinner.setSelection(0);
  }

  private void setupSpinner(SkinnySpinner spinner, String[] items) {
    ArrayAdapter ap = new ArrayAdapter(getActivity(), R.layout.spinner_item_inverse, android.R.id.text1, items);
    ap.setDropDownViewResource(android.R.layout.simple_list_item_1);
    spinner.setAdapter(ap);
    ((AbsSpinner) spinner).setSelection(0, false);
    spinner.setOnItemSelectedListener(this);
  }

  private MuscleGroup getSelectedMuscleGroup() {
    String muscle = (String) leftSpinner.getSelectedItem();
    // A case-insensitive match against the localized "all muscles" text yields null, meaning no
    // filter; any other text is looked up with MuscleGroup.find.
    return getString(R.string.all_muscles).equalsIgnoreCase(muscle) ? null : MuscleGroup.find(muscle);
  }

  private Equipment getSelectedEquipment() {
    String equipment = (String) rightSpinner.getSelectedItem();
    // Same rule as the muscle spinner: the "all equipment" label maps to null.
    return getString(R.string.all_equipment).equalsIgnoreCase(equipment) ? null : Equipment.find(equipment);
  }

  public void scheduleGridAnimation() {
    gridView.scheduleLayoutAnimation();
    previousPosition = -1;
    // scroll back to the top when there is something to show
    if (gridView != null && adapter != null && !adapter.isEmpty()) {
      gridView.setSelection(0);
    }
  }

  public void reloadExercises() {
    getLoaderManager().restartLoader(0, null, this);
  }

  public void updateEmptyState() {
    // Any spinner moved off position 0 counts as a filter. For example, left at 2 and right at 0
    // gives true.
    boolean hasFilterSelected = rightSpinner.getSelectedItemPosition() > 0 || leftSpinner.getSelectedItemPosition() > 0;

    if (hasFilterSelected) {
      // The filtered empty state needs the default empty container; without it this fails fast.
      if (emptyView == null) {
        throw new IllegalStateException("Can't be used with a custom content view");
      }
      emptyView.removeAllViews();

      // With attachToRoot true, inflate returns emptyView itself, so the lookups below search the
      // whole empty container.
      ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_button, emptyView, true);

      TextView emptyDesc = (TextView) layout.findViewById(R.id.empty_desc);
      emptyDesc.setText(R.string.no_exercises_in_this_view);

      TextView emptyText = (TextView) layout.findViewById(R.id.empty_text);
      emptyText.setText(R.string.clear_filters);
      emptyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_cancel_small_default, 0, 0, 0);
      // This button clears both filters by returning each spinner to its "all" entry.
      emptyText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          leftSpinner.setSelection(0);
          rightSpinner.setSelection(0);
        }
      });
    } else {
      // With no filter active, the plain empty message is enough.
      setEmptyText(getText(R.string.no_exercises_in_this_view));
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // The query is logged before the default search handling runs.
    trackEvent(new AnalyticsEvent("Content", "Search", "Exercise", query));
    return super.onQueryTextSubmit(query);
  }
}
