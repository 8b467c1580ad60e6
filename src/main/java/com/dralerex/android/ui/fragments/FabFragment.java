/*
 * Abstract list fragment with a floating action button: a click runs onActionClicked and logs an
 * analytics event labelled with the title, list touches feed a gesture listener bound to the
 * button, and the button is made visible when the view is created and on later resumes.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.ui.views.ItemActions;
import com.dralerex.android.ui.views.ScrollSlideGestureListener;
import com.dralerex.android.ui.widget.ContentDescriptions;
import com.melnykov.fab.FloatingActionButton;

public abstract class FabFragment extends BaseListFragment implements ItemActions {
	FloatingActionButton fab;
	private boolean resumedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance counts as already resumed, so its first onResume also runs showFab.
		resumedOnce = savedInstanceState != null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final FragmentActivity activity = getActivity();

		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClicked();
				trackEvent(new AnalyticsEvent("UI", "Click", "FAB",
											  (String) getTitle()));
			}
		});
		CharSequence defaultTitle = getTitle();
		if (!TextUtils.isEmpty(defaultTitle)) {
			ContentDescriptions.setContentDescription(fab, defaultTitle);
		}

		showFab(true);

		final ScrollSlideGestureListener gestureListener = new ScrollSlideGestureListener(fab);
		final GestureDetector detector = new GestureDetector(activity, gestureListener);

		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false leaves the touch to the list, so scrolling still works while
				// gestures are observed.
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Later resumes re-show the button without animation; a new instance skips this once since
		// onViewCreated already slid it in.
		if (resumedOnce) {
			showFab(false);
		}
		resumedOnce = true;
	}

	protected final void showFab(boolean animate) {
		// Only a missing or hidden button changes, so repeated calls never replay the animation.
		if (fab != null && fab.getVisibility() != View.VISIBLE) {
			fab.setVisibility(View.VISIBLE);
			if (animate) {
				final Animation anim = AnimationHelper.createSlideBottomAnimation(getActivity(), true);
				fab.startAnimation(anim);
			}
		}
	}

}
