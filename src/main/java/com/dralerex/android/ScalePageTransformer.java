/*
 * Shrinks and tilts ViewPager pages as they move from the centre. At position 0.5 the scale is 1 -
 * 0.3 * 0.5 = 0.85 with a 5 degree Y rotation, and at -0.5 the scale is the same with -5 degrees.
 */
package com.dralerex.android;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class ScalePageTransformer implements ViewPager.PageTransformer {
	private final float minScale = 0.3f;
	private final float translationRatio = 0f;
	private final boolean fadeEnabled = false;

	@Override
	public final void transformPage(final View view, final float position) {
		//Scale one direction
		if (position >= 0){
			final float translation = view.getWidth() * translationRatio;
			final float scale = 1 - minScale * position;

			if (fadeEnabled){
				view.setAlpha(1 - position);
			}

			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setRotationY(position * 10);
			view.setTranslationX((1 - position) * translation - translation);
		}
		
		//Scale the other direction
		if (position <= 0){
			final float scale = 1 + minScale * position;

			if (fadeEnabled){
				view.setAlpha(1 + position);
			}

			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setRotationY(position * 10);
		}

	}
}
