/*
 * Click listener for one step row. It passes that step's index and the fragment's current header
 * to the activity's listener.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;

final class ExerciseStepClickListener implements View.OnClickListener {

  final ExerciseStepsFragment owner;

  /**
   * Zero-based position of the step in header.mediaList.
   */
  private int stepIndex;

  public ExerciseStepClickListener(ExerciseStepsFragment fragment, int stepIndex) {
    super();
    this.owner = fragment;
    this.stepIndex = stepIndex;
  }

  @Override
  public void onClick(View v) {
    owner.listener.onStepClick(owner.header, stepIndex);
  }

}
