/*
 * Slides a target view down out of place when the user drags or flings upward, and back to its
 * resting position when they drag downward. The slide distance is measured once, after the first
 * layout pass, as the view's height plus its bottom margin. Until that pass it is zero, so an
 * early hide does not move the view. The hidden flag stops repeated gestures in one direction from
 * restarting the animation.
 */
package com.dralerex.android.ui.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class ScrollSlideGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	public ScrollSlideGestureListener(View view) {
		this.targetView = view;
		
		targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = targetView.getHeight();
				// Requires the view's layout params to be MarginLayoutParams, or the cast fails.
				int bottomMargin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).bottomMargin;
				slideDistance = height + bottomMargin;
				
				// Removed after the first call, so later layouts keep the first measured distance.
				targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	View targetView;
	int slideDistance;
	
	private boolean hidden;
	
	public void show() {
		if (hidden) {
			targetView.animate().translationY(0);
			hidden = false;
		}
	}
	
	public void hide() {
		if (!hidden) {
			targetView.animate().translationY(slideDistance);
			hidden = true;
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		handleGesture(e1, e2);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		handleGesture(e1, e2);
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	private void handleGesture(MotionEvent e1, MotionEvent e2) {
		if (e1 != null && e2 != null) {
			// Screen y grows downward, so a finger moving down (y from 100 to 180) shows the view,
			// and equal or decreasing y hides it.
			if (e1.getY() < e2.getY()) {
				show();
			} else {
				hide();
			}
		}
	}
	
}
