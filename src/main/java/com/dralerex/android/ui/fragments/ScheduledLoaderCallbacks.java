/*
 * Feeds the scheduled-workouts grid. onCreateLoader builds a FutureWorkoutsLoader for the
 * fragment's activity whatever the id and args. onLoadFinished reveals the content and replaces
 * the entire adapter contents with the delivered list, working directly on the fragment's
 * package-private adapter and gridView.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dralerex.android.broadcast.FutureWorkoutsLoader;
import com.dralerex.android.ui.adapters.ScheduleAdapter;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

import java.util.List;

/**
 * Loads the scheduled workouts into the fragment's grid.
 */
final class ScheduledLoaderCallbacks implements
      LoaderManager.LoaderCallbacks<List<WorkoutInstanceItem>> {
   final ScheduledWorkoutsFragment fragment;

   ScheduledLoaderCallbacks(ScheduledWorkoutsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onLoadFinished(Loader<List<WorkoutInstanceItem>> loader,
         List<WorkoutInstanceItem> items) {
      new StringBuilder("mWorkoutInstanceItemLoaderCallbacks : onLoadFinished items size = ")
            .append(items.size());
      // The content hidden in the fragment's onActivityCreated stays hidden until this first
      // delivery.
      fragment.setContentShown(true);
      ScheduleAdapter adapter = fragment.adapter;
      new StringBuilder("setItems items size = ").append(items.size());
      // The flag is cleared before clear and addAll, and one explicit notifyDataSetChanged then
      // refreshes the grid once.
      adapter.notifyOnChange = false;
      adapter.clear();
      adapter.addAll(items);
      adapter.notifyDataSetChanged();

      // The new items replace the previous list, so an open search's query is applied again to the
      // grid's filter.
      if (fragment.isSearchExpanded()) {
         fragment.gridView.setFilterText(fragment.getSearchQuery());
      }
   }

   @Override
   public Loader<List<WorkoutInstanceItem>> onCreateLoader(int id, Bundle args) {
      return new FutureWorkoutsLoader(fragment.getActivity());
   }

   @Override
   public void onLoaderReset(Loader<List<WorkoutInstanceItem>> loader) {
      // Do nothing.
   }

}
