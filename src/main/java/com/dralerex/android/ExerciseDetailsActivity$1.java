package com.dralerex.android;

import com.dralerex.android.data.Workout;

/**
 * Keeps the activity and the chosen workout. a() opens that workout, whose localId must be
 * non-null.
 */
final class ExerciseDetailsActivity$1
  implements com.nispok.snackbar.listeners.ActionClickListener
{
  final ExerciseDetailsActivity activity;
  final Workout workout;

  ExerciseDetailsActivity$1(ExerciseDetailsActivity activity, Workout workout)
  {
    this.activity = activity;
    this.workout = workout;
  }
  
  @Override
  public final void onActionClicked(com.nispok.snackbar.Snackbar snackbar)
  {
    this.activity.startActivity(WorkoutDetailsActivity.newIntent(this.activity.getApplicationContext(), this.workout.localId.intValue()));
  }
}
