package com.dralerex.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * Ends the today-highlight fade, or runs it once more when pendingRestart is set.
 */
final class TodayAlphaAnimatorListener extends AnimatorListenerAdapter {
	final CalendarView owner;
	volatile Animator currentAnimator = null;
	volatile boolean pendingRestart = false;

	TodayAlphaAnimatorListener(CalendarView owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		// Locked on this listener so that pendingRestart and currentAnimator are read and changed
		// together.
		synchronized (this) {
			if (currentAnimator != animator) {
				// This event is from an older animation, just clean up,
				// and don't touch the current animation.
				animator.removeAllListeners();
				animator.cancel();
			} else {
				if (pendingRestart) {
					if (owner.todayAnimator != null) {
						// need to cleanup the running animator first
						owner.todayAnimator.removeAllListeners();
						owner.todayAnimator.cancel();
					}
					// Fade from 255 down to 0 again.
					owner.todayAnimator = ObjectAnimator.ofInt(owner, "animateTodayAlpha", 255, 0);
					// Set before start so that the new animator's own end event passes the
					// identity check above.
					currentAnimator = owner.todayAnimator;
					pendingRestart = false;
					owner.todayAnimator.addListener(this);
					owner.todayAnimator.setDuration(600);
					owner.todayAnimator.start();
				} else {
					// Out of the fade now, clean up.
					owner.finishTodayFade();
					owner.resetTodayHighlight();
					// Detached before the field is cleared, so no later event from it reaches this
					// listener.
					currentAnimator.removeAllListeners();
					currentAnimator = null;
					owner.todayAnimator = null;
					owner.invalidate();
				}
			}
		}
	}
}
