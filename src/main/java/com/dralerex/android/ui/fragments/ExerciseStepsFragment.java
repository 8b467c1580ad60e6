/*
 * Shows an exercise's media steps and an optional video button. onAttach casts the activity to
 * ExerciseStepsListener. attachContent collects the views and wires the video click.
 * onHeaderChanged fills the video thumbnail and builds one row per media item. The content
 * progress is removed once the last step's image finishes loading, or right away when that step
 * has no path. An empty list shows a message. onLoaderReset empties the rows so the next header
 * can rebuild them.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.dralerex.android.ui.widget.ExerciseSubLinearLayout;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

public final class ExerciseStepsFragment extends ExerciseBaseFragment {

  public static ExerciseStepsFragment newInstance(int localId, int workoutLocalId, int workoutInstanceLocalId,
                                                  int workoutInstanceExerciseLocalId) {
    ExerciseStepsFragment fragment = new ExerciseStepsFragment();
    fragment.putArguments(localId, workoutLocalId, workoutInstanceLocalId, workoutInstanceExerciseLocalId);
    return fragment;
  }

  @Override
  public String createIntentFilter() {
    return "Exercise Steps";
  }

  /**
   * Package-private so ExerciseStepImageCallback can remove its progress.
   */
  ExerciseSubLinearLayout content;

  private ImageView thumbView;
  private View videoButton;
  private LinearLayout mediaContainer;
  /**
   * Pixel height read from dimens and appended to every media URL as the requested size.
   */
  private int mediaHeight;

  ExerciseStepsListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Resources res = getResources();
    mediaHeight = res.getDimensionPixelOffset(R.dimen.media_height);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Throws ClassCastException if the host activity does not implement ExerciseStepsListener.
    listener = (ExerciseStepsListener) activity;
  }

  @Override
  protected ExerciseSubLinearLayout createContentLayout(LayoutInflater inflater, ViewGroup root) {
    return (ExerciseSubLinearLayout) inflater.inflate(R.layout.fragment_exercise_media, root, false);
  }

  @Override
  public void attachContent(ViewGroup root) {
    content = (ExerciseSubLinearLayout) root.findViewById(R.id.content);

    mediaContainer = (LinearLayout) root.findViewById(R.id.media_container);

    videoButton = root.findViewById(R.id.video);
    videoButton.setOnClickListener(new ExerciseStepsVideoClickListener(this));
    thumbView = (ImageView) root.findViewById(R.id.video_thumb);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Cleared before the base reset, so the child-count check in onHeaderChanged lets the rows be
    // rebuilt.
    mediaContainer.removeAllViews();
    super.onLoaderReset(loader);
  }

  @Override
  protected void onHeaderChanged() {
    // A null header or a missing exercise does nothing, which leaves the progress showing.
    if (header != null && header.exercise != null) {
      FragmentActivity fragmentActivity = getActivity();

      // Animation
      Animation a = AnimationUtils.loadAnimation(fragmentActivity, R.anim.up_from_bottom_alpha);

      // Are there media to show?
      int count = header.mediaList.size();
      boolean hasMedia = count > 0;

      // The video button appears only when the header has a media and the list is non-empty.
      // Otherwise its visibility is left as it is.
      if (header.media != null && hasMedia) {
        videoButton.setVisibility(View.VISIBLE);
        // One Animation object is shared by the button and every row.
        videoButton.setAnimation(a);

        // Use the second item for the video thumbnail if there is one
        int headIndex = count > 1 ? 1 : 0;

        // With 3 items the thumbnail uses index 1; with 1 item it uses index 0.
        ExerciseMedia currentMedia = header.mediaList.get(headIndex);

        if (!TextUtils.isEmpty(currentMedia.path)) {
          String url = AppPreferences.getInstance(fragmentActivity).getServerUrl() + "content/media/" + currentMedia.path + "/"
              + mediaHeight;

          RequestCreator requestCreator = Picasso.with(fragmentActivity).load(url);
          requestCreator = requestCreator.centerCrop();
          requestCreator.fit();
          requestCreator.into(thumbView, null);
        } else {
          // An empty path hides the thumbnail, but the button stays visible.
          thumbView.setVisibility(View.GONE);
        }
      }

      // Rows are built only into an empty container, so later header changes do not duplicate
      // them. Existing rows are not refreshed even if the list changed.
      if (hasMedia && mediaContainer.getChildCount() == 0) {
        // Add all the available media
        for (int i = 0; i < count; i++) {
          ExerciseMedia currentMedia = header.mediaList.get(i);
          View view = LayoutInflater.from(fragmentActivity).inflate(R.layout.item_exercise_media, mediaContainer,
              false);
          view.setAnimation(a);
          mediaContainer.addView(view);

          // Text
          TextView textView = (TextView) view.findViewById(R.id.step_text);
          textView.setText(currentMedia.description);

          // Icon
          textView = (TextView) view.findViewById(R.id.step_icon);
          textView.setText(String.valueOf(i + 1));

          final ImageView imageView = (ImageView) view.findViewById(R.id.step_image);

          // The URL is built for every item but used only when the path is non-empty.
          String url = AppPreferences.getInstance(fragmentActivity).getServerUrl() + "content/media/" + currentMedia.path + "/"
              + mediaHeight;

          if (!TextUtils.isEmpty(currentMedia.path)) {
            // The listener gets the zero-based index i, matching the list position.
            view.setOnClickListener(new ExerciseStepClickListener(this, i));

            RequestCreator requestCreator = Picasso.with(fragmentActivity).load(url);
            requestCreator = requestCreator.centerCrop();
            requestCreator.fit();

            // Only the last image carries the callback, so the progress waits for that image
            // alone. With 3 items that is i == 2.
            if (i == count - 1) {
              requestCreator.into(imageView, new ExerciseStepImageCallback(this, header));
            } else {
              requestCreator.into(imageView, null);
            }
          } else {
            imageView.setVisibility(View.GONE);

            if (i == count - 1) {
              // The last step has no image to load, so no callback will come; the progress is
              // removed here instead.
              content.removeProgress();
            }
          }
        }
      } else if (!hasMedia) {
        // Reached when there is no media.
        content.showMessage(getString(R.string.exercise_media_empty));
      }
    }
  }
}
