/*
 * Picasso callback attached only to the last step image. Both outcomes remove the content
 * progress. Success also shows the video divider when the header has a media and the view still
 * exists. The getActivity check skips work after detach.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;

import com.dralerex.android.R;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.squareup.picasso.Callback;

final class ExerciseStepImageCallback implements Callback {

  final ExerciseStepsFragment owner;

  /**
   * The header as it was when the load started, not owner.header at callback time.
   */
  final ExerciseDetails media;

  ExerciseStepImageCallback(ExerciseStepsFragment fragment, ExerciseDetails media) {
    this.owner = fragment;
    this.media = media;
  }

  // Image loaded
  @Override
  public void onSuccess() {
    if (owner.getActivity() != null) {
      View view = owner.getView();
      if (media.media != null && view != null) {
        view.findViewById(R.id.divider_video).setVisibility(View.VISIBLE);
      }
      owner.content.removeProgress();
    }
  }

  // Image failed to load
  @Override
  public void onError() {
    if (owner.getActivity() != null) {
      owner.content.removeProgress();
    }
  }

}
