/*
 * Rebuilds the body-weight chart series from the fragment's latest payload. The series is cleared
 * on the UI thread and refilled in the background with one point per entry, its date as the x
 * value and its weight converted to display units. The Boolean result then decides which of the
 * chart, empty view and empty-state button are visible.
 */
package com.dralerex.android.ui.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.ProfileStatsEntry;

import java.util.Calendar;
import java.util.List;

final class ProfileStatsTask extends AsyncTask<Void, Void, Boolean> {
   final ProgressDashboardFragment fragment;

   ProfileStatsTask(ProgressDashboardFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   protected void onPreExecute() {
      fragment.bodyWeightSeries.clear();
   }

   @Override
   protected Boolean doInBackground(Void... params) {
      if (fragment.payload != null) {
         List<ProfileStatsEntry> entries = fragment.payload.bodyWeightEntries;
         if (!entries.isEmpty()) {
            // Convert the database values into the user's preferred unit
            // system.
            for (ProfileStatsEntry entry : entries) {
               Calendar time = DateHelper.toCalendar(entry.date.intValue());
               Float displayValue = WeightUnits.toDisplayWeight(
                     fragment.getActivity(),
                     Float.valueOf(entry.weight.intValue()));

               fragment.bodyWeightSeries.add(time.getTime(),
                     displayValue);
            }
            // A single entry counts as no chart data, so the empty view stays up until at least
            // two points exist.
            return (entries.size() > 1);
         }
      }
      return false;
   }

   @Override
   protected void onPostExecute(Boolean hasChartData) {

      fragment.emptyChartView
            .setVisibility(hasChartData ? View.GONE : View.VISIBLE);
      // Frame 3 is the "All time" choice in onItemSelected. The empty-state button is hidden there
      // because the widest window already has no chart data.
      boolean hideEmptyButton = (!hasChartData && fragment.selectedTimeFrame == 3);
      fragment.bodyWeightEmptyButton
            .setVisibility(hideEmptyButton ? View.GONE : View.VISIBLE);
      fragment.bodyWeightChartContainer
            .setVisibility(hasChartData ? View.VISIBLE : View.GONE);

      // Repainting after the visibility changes draws the points just added to the series.
      fragment.bodyWeightChart.repaint();
   }

}
