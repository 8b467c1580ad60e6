/*
 * Base grid fragment that wires up a floating action button. A click calls the subclass's
 * onActionClicked and then logs an analytics event labelled with getTitle. The button is made
 * visible with the slide animation when the view is created. The grid's touch events are fed to a
 * gesture detector built around the button. Subclasses call hideFab and showFab, which do nothing
 * until onViewCreated has found the button.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.ui.views.ItemActions;
import com.dralerex.android.ui.views.ScrollSlideGestureListener;
import com.dralerex.android.ui.widget.ContentDescriptions;
import com.melnykov.fab.FloatingActionButton;

public abstract class BaseFabFragment extends GridFragment implements ItemActions {
  FloatingActionButton fab;
  private boolean resumed;

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    fab = (FloatingActionButton) view.findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onActionClicked();
        trackEvent(new AnalyticsEvent("UI", "Click", "FAB", getTitle() != null ? (String) getTitle() : null));
      }
    });

    CharSequence title = getTitle();
    if (!TextUtils.isEmpty(title)) {
      ContentDescriptions.setContentDescription(fab, title);
    }

    showFab(true);

    final GestureDetector detector = new GestureDetector(getActivity(), new ScrollSlideGestureListener(fab));
    gridView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        detector.onTouchEvent(motionEvent);
        // Returning false leaves the event unconsumed, so the grid still scrolls and handles
        // clicks after the detector has seen it.
        return false;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The first resume follows onViewCreated, which has already animated the button in. Later
    // resumes, such as returning from another screen, only make it visible again without
    // animating.
    if (resumed) {
      showFab(false);
    }
    resumed = true;
  }

  protected final void hideFab() {
    if (fab != null) {
      fab.clearAnimation();
      fab.startAnimation(AnimationHelper.createSlideBottomAnimation(getActivity(), false));
      // The view is set to GONE right after the animation starts, so the hidden state does not
      // depend on the animation finishing.
      fab.setVisibility(View.GONE);
    }
  }

  protected final void showFab(boolean animate) {
    if (fab != null) {
      fab.setVisibility(View.VISIBLE);
      if (animate) {
        fab.clearAnimation();
        fab.startAnimation(AnimationHelper.createSlideBottomAnimation(getActivity(), true));
      }
    }
  }
}
