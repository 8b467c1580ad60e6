/*
 * Shows scheduled workouts as cards in a grid under a dismissible intro header. onActivityCreated
 * styles the grid, installs the adapter, hides the content and starts loader 0 with
 * ScheduledLoaderCallbacks, which fills the adapter and reveals it. Card actions arrive as an
 * adapter position; the fragment looks up the item, forwards it to the host through
 * ScheduledWorkoutsCallbacks and records an analytics event. The two remove actions first reset
 * the grid and drop the item from the adapter. Expanding search hides the floating action button,
 * and collapsing it shows the button again.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.ui.adapters.ScheduleAdapter;
import com.dralerex.android.ui.adapters.WorkoutActions;
import com.dralerex.android.ui.views.WorkoutInstanceItem;
import com.dralerex.android.ui.widget.CustomGridView;

import java.util.List;

public final class ScheduledWorkoutsFragment extends BaseFabFragment implements
      MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener,
      WorkoutActions {

   public static ScheduledWorkoutsFragment newInstance() {
      ScheduledWorkoutsFragment f = new ScheduledWorkoutsFragment();
      final Bundle args = new Bundle();
      f.setArguments(args);
      return f;
   }

   @Override
   public String createIntentFilter() {
      return "Scheduled Workouts";
   }

   private ScheduledWorkoutsCallbacks callbacks;

   View introView;

   /**
    * Created along with the fragment and handed to initLoader in onActivityCreated.
    */
   public LoaderManager.LoaderCallbacks<List<WorkoutInstanceItem>> loaderCallbacks = new ScheduledLoaderCallbacks(
         this);

   ScheduleAdapter adapter;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // A host activity that lacks ScheduledWorkoutsCallbacks fails here with a
      // ClassCastException.
      try {
         // Make sure parent activity implements the interface
         callbacks = (ScheduledWorkoutsCallbacks) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + "must implement Callbacks");
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // When dismissed, the intro card removes itself from the grid header (if introView is still
      // non-null when the runnable runs).
      introView = addIntroCard("explore_workouts_frag_hint",
            R.drawable.ic_intro_workouts, R.string.intro_workouts_title,
            R.string.intro_workouts_text, false, new Runnable() {
               @Override
               public void run() {
                  if (introView != null) {
                     gridView.removeHeader(introView);
                  }
               }
            });

      setColumns();

      CustomGridView grid = gridView;
      FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
      // The grid fills its parent with no top margin, small horizontal padding, and medium
      // vertical padding and row spacing.
      l.topMargin = 0;
      grid.setLayoutParams(l);
      int hPadding = getResources().getDimensionPixelSize(
            R.dimen.padding_small);
      int vPadding = getResources().getDimensionPixelSize(
            R.dimen.padding_medium);
      grid.setVerticalSpacing(vPadding);
      grid.setPadding(hPadding, vPadding, hPadding, vPadding);
      grid.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
            getActivity(), R.anim.grid_anim));

      adapter = new ScheduleAdapter(getActivity(), this);
      setAdapter(adapter);
      // Stays hidden until ScheduledLoaderCallbacks.onLoadFinished calls setContentShown(true).
      setContentShown(false);
      setEmptyText(getText(R.string.scheduled_workouts_empty));

      setHasOptionsMenu(true);

      // Only on first creation, so a recreation with saved state does not track the screen again.
      if (savedInstanceState == null) {
         ((HeavyApplication) getActivity().getApplication())
               .trackScreen(createIntentFilter());
      }

      // Initialize the loader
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
   protected void onItemClick(AdapterView<?> parent, int position, long id) {
      // Reads through the grid, so position is the grid's own position with the header row
      // counted. A null item is ignored.
      WorkoutInstanceItem item = (WorkoutInstanceItem) parent
            .getItemAtPosition(position);
      if (item != null) {
         callbacks.onOpenWorkout(item);
      }
   }

   @Override
   protected void onSearchStateChanged(boolean state) {
   }

   @Override
   public void onActionClicked() {
      // The floating button asks the host to create a workout through the AllWorkoutsListener
      // method.
      callbacks.createWorkout();
   }

   @Override
   public CharSequence getTitle() {
      return getText(R.string.create_a_workout);
   }

   @Override
   public boolean onMenuItemActionExpand(MenuItem item) {
      hideFab();
      return super.onMenuItemActionExpand(item);
   }

   @Override
   public boolean onMenuItemActionCollapse(MenuItem item) {
      showFab(true);
      return super.onMenuItemActionCollapse(item);
   }

   /**
    * Reads through the adapter, so pos is the adapter position its cards report (the grid's
    * positions are shifted by the intro-card header row).
    */
   private WorkoutInstanceItem getWorkoutAt(int pos) {
      WorkoutInstanceItem instance = adapter.getItem(pos);
      return instance;
   }

   @Override
   public void trackNow(int pos) {
      // Tracking leaves the adapter unchanged.
      WorkoutInstanceItem instance = getWorkoutAt(pos);
      callbacks.onTrackWorkout(instance);
      trackEvent(new AnalyticsEvent("UI", "Click", "Action Button",
            "Track Now"));
   }

   @Override
   public void removeSchedule(int pos) {
      WorkoutInstanceItem instance = getWorkoutAt(pos);
      // The grid is reset first, then the item is dropped from the adapter before the host is
      // told, so the card disappears without waiting for a reload.
      resetSelection();
      adapter.remove(instance);
      callbacks.onRemoveSchedule(instance);
      trackEvent(new AnalyticsEvent("UI", "Click", "Menu Item",
            "Remove schedule"));
   }

   @Override
   public void remove(int pos) {
      WorkoutInstanceItem instance = getWorkoutAt(pos);
      resetSelection();
      adapter.remove(instance);
      callbacks.onRemoveFromToday(instance);
      trackEvent(new AnalyticsEvent("UI", "Click", "Menu Item",
            "Remove from today"));
   }

   @Override
   public void reschedule(int pos) {
      // Unlike the remove actions, rescheduling leaves the adapter and grid selection as they are.
      WorkoutInstanceItem instance = getWorkoutAt(pos);
      callbacks.onReschedule(instance);
      trackEvent(new AnalyticsEvent("UI", "Click", "Menu Item",
            "Reschedule"));
   }

   /**
    * Clears any selection and resets the scroll position.
    */
   private void resetSelection() {
      // Clears the stored position, and setSelection(0) moves the grid back to its first item.
      previousPosition = -1;
      gridView.setSelection(0);
   }

   @Override
   public void onEmptyViewClick() {
      // Do nothing.
   }

   @Override
   public boolean onQueryTextSubmit(String query) {
      // The submitted query text becomes the event's label.
      trackEvent(new AnalyticsEvent("Content", "Search", "Workout", query));
      return super.onQueryTextSubmit(query);
   }
}
