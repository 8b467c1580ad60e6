/*
 * Builds view animations from the app's animation resources. Each one gets the interpolator from
 * createInterpolator and has fill-after set, so the view keeps its final transformed state.
 * Callers pick a variant and an optional start delay. The drop-down and rise-up variants also
 * attach a listener that can make the target view visible as the animation begins. A Property for
 * layout height and a converter for the smallest screen width round out the helpers.
 */
package com.dralerex.android.analytics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dralerex.android.R;

public final class AnimationHelper {

	/**
	 * Reads and writes the view's LayoutParams height, so the view must already have layout
	 * params. set calls requestLayout because changing the field alone does not re-measure the
	 * view.
	 */
	public static final Property<View, Integer> layoutHeightProperty = new Property<View, Integer>(
			Integer.class, "viewLayoutHeight") {

		@Override
		public Integer get(View object) {
			return object.getLayoutParams().height;
		}

		@Override
		public void set(View object, Integer value) {
			object.getLayoutParams().height = value;
			object.requestLayout();
		}

	};

	public static Animation createDropDownAnimation(Context context,
			final View view) {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.down_from_top);
		animation.setFillAfter(true);
		// Uses the platform medium animation duration, which replaces any duration set in the
		// resource.
		animation.setDuration(context.getResources().getInteger(
				android.R.integer.config_mediumAnimTime));
		animation.setInterpolator(createInterpolator(context));

		animation.setAnimationListener(new AnimationEndListener() {

			final boolean showAtStart = true;
			final boolean hideOnEnd = false;

			@Override
			public void onAnimationStart(Animation animation) {
				// Both flags are fixed, so the view is made visible as soon as the animation
				// starts.
				if (showAtStart && !hideOnEnd) {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!showAtStart && !hideOnEnd) {
					view.setVisibility(View.GONE);
				}
			}
		});

		return animation;
	}

	/**
	 * Converts the configuration's smallest width from dp to pixels; for example, 360 dp at
	 * density 3.0 gives 1080 px.
	 */
	public static float getSmallestScreenWidthPx(Context context) {
		Resources r = context.getResources();
		float smallestScreenWidthDp = r.getConfiguration().smallestScreenWidthDp;
		float s = smallestScreenWidthDp * r.getDisplayMetrics().density;
		return s;
	}

	/**
	 * TargetApi(21) covers the platform linear_out_slow_in resource, which is only loaded when
	 * AppVersion.isLollipop() is true. Otherwise a DecelerateInterpolator with factor 2 is used.
	 */
	@TargetApi(21)
	private static Interpolator createInterpolator(Context context) {
		Interpolator i;
		if (AppVersion.isLollipop()) {
			i = AnimationUtils.loadInterpolator(
					context,
					android.R.interpolator.linear_out_slow_in);
		} else {
			i = new DecelerateInterpolator(2.0F);
		}

		return i;
	}

	public static Animation createSlideBottomAnimation(Context context,
			boolean partial) {
		// When partial is true the slow rise resource is used; otherwise the slide-down one.
		// Either way the animation waits 250 ms before it starts.
		int animRes = partial ? R.anim.bottom_up_slow : R.anim.bottom_down;
		Animation rise = AnimationUtils.loadAnimation(context, animRes);
		rise.setInterpolator(createInterpolator(context));
		rise.setFillAfter(true);
		rise.setStartOffset(250);

		return rise;
	}
	
	/**
	 * A slide-in that starts after the 400 ms delay.
	 */
	public static Animation createDefaultSlideAnimation(Context context) {
		return createSlideInOutAnimation(context, true, true);
	}

	public static Animation createSlideInOutAnimation(Context context,
			boolean in, boolean offset) {
		int animRes = in ? R.anim.slide_right_in : R.anim.slide_left_out;
		Animation rise = AnimationUtils.loadAnimation(context, animRes);
		rise.setInterpolator(createInterpolator(context));
		rise.setFillAfter(true);
		// offset chooses between a 400 ms start delay and none.
		rise.setStartOffset(offset ? 400 : 0);

		return rise;
	}

	public static Animation createRiseUpAnimation(Context context,
			final View view, final boolean delayStart) {
		Animation rise = AnimationUtils.loadAnimation(context,
				R.anim.up_from_bottom);

		rise.setDuration(context.getResources().getInteger(
				android.R.integer.config_mediumAnimTime));
		rise.setFillAfter(true);
		rise.setInterpolator(createInterpolator(context));

		rise.setAnimationListener(new AnimationEndListener() {

			final boolean showAtStart = true;
			// hideOnEnd follows delayStart. A delayed rise therefore leaves visibility unchanged
			// at start, while an undelayed one shows the view when the animation begins.
			final boolean hideOnEnd = delayStart;

			@Override
			public void onAnimationStart(Animation animation) {
				if (showAtStart && !hideOnEnd) {
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!showAtStart && !hideOnEnd) {
					view.setVisibility(View.GONE);
				}
			}
		});

		if (delayStart) {
			// Delayed rises wait 200 ms before starting.
			rise.setStartOffset(200);
		}

		return rise;
	}
}
