/*
 * Implemented by the activity hosting ExerciseStepsFragment. It receives the header when the video
 * button is tapped, and the header with a zero-based step index when a step row is tapped.
 */
package com.dralerex.android.ui.fragments;

import com.dralerex.android.ui.views.ExerciseDetails;

public interface ExerciseStepsListener {
  public void onVideoClick(ExerciseDetails media);

  public void onStepClick(ExerciseDetails media, int position);

}
