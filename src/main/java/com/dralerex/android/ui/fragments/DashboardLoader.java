/*
 * Loads the dashboard figures for the window from startDate to today as a background loader.
 * loadInBackground hands off to loadWorkoutData, which runs the workout-count, exercise-count,
 * body-weight and muscle-distribution queries inside one database transaction and fills a single
 * DashboardPayload. It then sums the per-group volumes into totalVolume in display units. The
 * intent filter extends the superclass's filter with three more table names.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;
import android.content.IntentFilter;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.broadcast.BroadcastLoader;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;

import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.Callable;

public final class DashboardLoader extends BroadcastLoader {
   /**
    * Bundle key under which the fragment passes the window's start date; the "All time" choice
    * sends 0 here.
    */
   public static final String EXTRA_START_DATE = "arg_start_date";

   int startDate;

   /**
    * startDate uses the integer date form produced by DateHelper.toDateInt. The end of the window
    * is DateHelper.today(), read each time a load runs, not when the loader is built.
    */
   public DashboardLoader(Context context, int startDate) {
      super(context);
      this.startDate = startDate;
   }

   @Override
   protected String getTableName() {
      return "WORKOUT_TABLE";
   }

   @Override
   protected IntentFilter createIntentFilter() {
      IntentFilter filter = super.createIntentFilter();
      // These three table names are added as actions on top of the filter from the superclass, so
      // a broadcast naming any of them also matches this loader.
      filter.addAction("WORKOUT_INSTANCE_TABLE");
      filter.addAction("PROFILE_STATS_ENTRY_TABLE");
      filter.addAction("WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
      return filter;
   }

   @Override
   public DashboardPayload loadInBackground() {
      DashboardPayload p = loadWorkoutData();
      return p;
   }

   /**
    * Loads the dashboard statistics from the start date up to today in a
    * single database transaction.
    * 
    * @return the loaded dashboard payload
    */
   private DashboardPayload loadWorkoutData() {
      // Final so the anonymous Callable can fill its fields. It is returned only after
      // runInTransaction has come back, so every query has run by then.
      final DashboardPayload payload = new DashboardPayload();
      DatabaseHelper.getInstance(getContext()).runInTransaction(
            new Callable<Void>() {
               public Void call() throws SQLException {
                  Context context = getContext();
                  // All four queries share this one value of today and the same startDate, so the
                  // counts, body-weight entries and distribution cover the same window.
                  int today = DateHelper.today();
                  payload.workoutsSize = WorkoutInstanceQueries
                        .getCompleteWorkoutInstancesCount(context,
                              startDate, today);
                  payload.exercisesSize = WorkoutInstanceExerciseSetQueries
                        .getNumOfExercisesBetween(context, startDate,
                              today);
                  payload.bodyWeightEntries = ProfileStatsEntryQueries
                        .getEntriesBetween(context, startDate, today,
                              true);
                  payload.muscleDistro = WorkoutInstanceExerciseSetQueries
                        .getMuscleGroupDistribution(context, startDate,
                              today);

                  Set<MuscleGroup> muscleSet = payload.muscleDistro
                        .keySet();
                  if (muscleSet != null) {
                     for (MuscleGroup muscleGroup : muscleSet) {
                        float dbVolume = payload.muscleDistro
                              .get(muscleGroup);
                        new StringBuilder(
                              "loadInBackground : muscleGroup = ")
                              .append(muscleGroup.getName())
                              .append(" volume = ").append(dbVolume);
                        // Each group's volume is converted to display units before summing, so the
                        // fragment can divide converted row volumes by this total. Example:
                        // display volumes 120 and 40 give 160, and the breakdown shows shares 75.0
                        // and 25.0.
                        payload.totalVolume += WeightUnits
                              .toDisplayWeight(context,
                                    Float.valueOf(dbVolume));
                     }
                  }
                  return null;
               }
            }, "");
      return payload;
   }

}
