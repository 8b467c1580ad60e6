package com.dralerex.android.analytics;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaUtils {

	/**
	 * Expands the touch area of a view to those position offsets.
	 * @param parent The parent of the view whose touch area is expanded.
	 * @param view The view which we need to expand the touch area.
	 * @param top Top position offset to expand to.
	 * @param left Left position offset to expand to.
	 * @param right Right position offset to expand to.
	 * @param bottom Bottom position offset to expand to.
	 */
	public static void expandTouchArea(final View parent, final View view, final int top, final int left, final int right, final int bottom) {
		// Posted so the hit rect is read on the UI thread after pending layout, when the view has
		// real bounds.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				
				// Expand the hit rectangle.
				bounds.top -= top;
				bounds.left -= left;
				bounds.right += right;
				bounds.bottom += bottom;
				
				// A parent holds one delegate, so a later call for another child replaces this
				// one.
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}

}
