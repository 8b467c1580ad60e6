/*
 * Picasso callback for the full-size exercise image. Both outcomes hide the progress view. Success
 * also refreshes the zoom attacher so it matches the loaded image. The getActivity check skips all
 * work once the fragment is detached.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;

import com.squareup.picasso.Callback;

final class ExerciseImageCallback extends Callback.EmptyCallback {

  final ExerciseImageFragment owner;
  final View progressView;

  ExerciseImageCallback(ExerciseImageFragment owner, View progressView) {
    this.owner = owner;
    this.progressView = progressView;
  }

  // Image loaded
  @Override
  public void onSuccess() {
    if (owner.getActivity() != null) {
      progressView.setVisibility(View.GONE);
      // The attacher was created before the load started, so it exists here and can re-measure the
      // new drawable.
      owner.attacher.update();
    }
  }

  // Image failed to load
  @Override
  public void onError() {
    if (owner.getActivity() != null) {
      progressView.setVisibility(View.GONE);
    }
  }

}
