/*
 * Shows one exercise image at full size with pinch zoom. newInstance stores the media key under
 * "image". onActivityCreated builds the URL, wraps the ImageView in a PhotoViewAttacher, shows
 * progress, and hands the load to Picasso. ExerciseImageCallback then hides the progress and
 * refreshes the attacher.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.a.a.a.PhotoViewAttacher;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

public final class ExerciseImageFragment extends BaseFragment {
  /**
   * Package-private so ExerciseImageCallback can call update. It is null until onActivityCreated.
   */
  PhotoViewAttacher attacher;

  public static ExerciseImageFragment newInstance(String media) {
    ExerciseImageFragment fragment = new ExerciseImageFragment();
    // The bundle is sized for its single entry.
    Bundle args = new Bundle(1);
    args.putString("image", media);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public String createIntentFilter() {
    return "Exercise Image";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.item_exercise_details, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // The requested image size is the display's longer side in pixels, so a 1080x1920 screen
    // asks for size 1920.
    int maxSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

    // A media key "abc" on that screen gives the server URL followed by "content/media/abc/1920".
    String imageUrl = AppPreferences.getInstance(getActivity()).getServerUrl() + "content/media/" + getArguments().getString("image") + "/" +
        maxSide;

    View view = getView();
    ImageView exerciseImage = (ImageView) view.findViewById(R.id.exercise_preview);
    // A fixed transition name on the ImageView, so a shared-element transition can pair it with a
    // view of the same name.
    ViewCompat.setTransitionName(exerciseImage, "ExerciseImagesActivity:image");
    // Created before the load starts, because the callback calls update on it.
    attacher = new PhotoViewAttacher(exerciseImage);

    View progress = view.findViewById(R.id.progress);
    progress.setVisibility(View.VISIBLE);

    RequestCreator requestCreator = Picasso.with(getActivity()).load(imageUrl);
    // fit waits for the view's size and scales to it. centerInside keeps the whole image visible,
    // and a black placeholder fills the view until the load ends.
    requestCreator.fit();
    requestCreator.centerInside().placeholder(R.color.gym_black).into(exerciseImage, new ExerciseImageCallback(this, progress));
  }
}
