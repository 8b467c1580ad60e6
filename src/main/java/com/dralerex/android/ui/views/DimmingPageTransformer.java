/*
 * Dims ViewPager pages partway through a swipe with a translucent gray background, and clears it
 * when a page rests at 0, 1 or -1.
 */
package com.dralerex.android.ui.views;

import android.graphics.Color;
import android.support.v4.view.ViewPager.PageTransformer;
import android.view.View;

public final class DimmingPageTransformer implements PageTransformer {
	
	@Override
	public void transformPage(View view, float position) {
		if(position == 0 || position == 1 || position == -1) {
			view.setBackgroundResource(0);
		} else {
			// Alpha grows with distance from center, for example position -0.5 gives alpha 50 of
			// 255.
			int alpha = (int)Math.abs(position * 100);
			view.setBackgroundColor(Color.argb(alpha, 204, 204, 204));
		}
	}
	
}
