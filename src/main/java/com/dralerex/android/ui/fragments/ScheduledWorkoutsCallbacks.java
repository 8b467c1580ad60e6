package com.dralerex.android.ui.fragments;

import com.dralerex.android.ui.views.WorkoutInstanceItem;

/**
 * A callback interface that all activities containing this fragment must
 * implement. This mechanism allows activities to be notified of item
 * selections.
 */
public interface ScheduledWorkoutsCallbacks extends AllWorkoutsListener {
   void onTrackWorkout(WorkoutInstanceItem item);

   void onOpenWorkout(WorkoutInstanceItem item);

   /**
    * onRemoveSchedule and onRemoveFromToday are called after the item has already left the
    * fragment's adapter.
    */
   void onRemoveSchedule(WorkoutInstanceItem item);

   void onRemoveFromToday(WorkoutInstanceItem item);

   void onReschedule(WorkoutInstanceItem item);
}
