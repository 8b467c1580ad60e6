package com.dralerex.android.ui.fragments;

import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.ProfileStatsEntry;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Data delivered by {@link DashboardLoader} to
 * {@link ProgressDashboardFragment}.
 */
public final class DashboardPayload {

   /**
    * Number of workouts the user has completed in the selected time frame.
    */
   long workoutsSize;

   /**
    * Number of exercises the user has completed in the selected time frame.
    */
   long exercisesSize;

   /**
    * Breakdown of the user's muscle engagement based on the exercises
    * performed in the selected time frame.
    */
   LinkedHashMap<MuscleGroup, Float> muscleDistro;

   /**
    * Total volume across all muscle groups, in display units.
    */
   float totalVolume;

   /**
    * ProfileStatsTask reads this without a null check whenever payload is set. The chart needs at
    * least two entries to be shown.
    */
   List<ProfileStatsEntry> bodyWeightEntries;

   /**
    * Used only for logging. Equality is identity, since equals is not overridden.
    */
   @Override
   public String toString() {
      return "DashboardPayload [workoutsSize=" + workoutsSize
            + ", exerciesSize=" + exercisesSize + ", muscleDistro="
            + muscleDistro + ", totalVolume=" + totalVolume
            + ", bodyWeightEntries=" + bodyWeightEntries + "]";
   }

}
