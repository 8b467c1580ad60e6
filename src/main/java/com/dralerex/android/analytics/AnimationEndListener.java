package com.dralerex.android.analytics;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks all do nothing, so users override only the ones they need.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
