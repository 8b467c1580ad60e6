/*
 * Click listener on the video button. It passes the fragment's header, as it is at click time, to
 * the activity's listener.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;

final class ExerciseStepsVideoClickListener implements View.OnClickListener {

  final ExerciseStepsFragment owner;

  ExerciseStepsVideoClickListener(ExerciseStepsFragment fragment) {
    this.owner = fragment;
  }

  @Override
  public void onClick(View v) {
    owner.listener.onVideoClick(owner.header);
  }
}
