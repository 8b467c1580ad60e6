package com.github.ui.list.view;

import android.view.MotionEvent;

/**
 * Stand-in for the ScrollState of android-observablescrollview (obfuscated in the app as
 * com.github.a.a.a.d): the direction of the last scroll, as int constants. An instance keeps that
 * direction for {@link ListViewWrapper} and {@link ScrollViewWrapper} and tells their
 * {@link ScrollCallback}.
 */
public final class ScrollState {

    /** Not scrolled since the last touch. */
    public static final int STOP = 0;
    /** Content moved up (the scroll offset grew). */
    public static final int UP = 1;
    /** Content moved down (the scroll offset shrank). */
    public static final int DOWN = 2;

    ScrollCallback callbacks;
    /** The direction of the last scroll, one of the constants above. */
    int state = STOP;
    private int prevScrollY;

    /** A new scroll offset: notes its direction and tells the callbacks. */
    void scrolled(int scrollY) {
        if (prevScrollY < scrollY) {
            state = UP;
        } else if (scrollY < prevScrollY) {
            state = DOWN;
        }
        prevScrollY = scrollY;
        if (callbacks != null) {
            callbacks.onScrolled(scrollY);
        }
    }

    /** From onInterceptTouchEvent: a touch going down starts a scroll. */
    void intercepted(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            state = STOP;
            if (callbacks != null) {
                callbacks.onScrollStarted();
            }
        }
    }

    /** From onTouchEvent: the end of a touch tells the direction of the last scroll. */
    void touched(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && callbacks != null) {
            callbacks.onScrollStateChanged(state);
        }
    }
}
