package com.github.ui.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Stand-in for android-observablescrollview's ObservableScrollView (obfuscated in the app as
 * com.github.a.a.a.b_2). The {@link ScrollCallback} hears every scroll offset, the start of a
 * touch and, when the touch ends, the direction of the last scroll ({@link ScrollState}), which
 * {@link #getScrollState()} also returns.
 */
public class ScrollViewWrapper extends ScrollView {

    private ScrollCallback callbacks;
    private int prevScrollY;
    private int scrollState = ScrollState.STOP;

    public ScrollViewWrapper(Context context) {
        this(context, null);
    }

    public ScrollViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ScrollCallback callbacks) {
        this.callbacks = callbacks;
    }

    /** The direction of the last scroll, one of the {@link ScrollState} constants. */
    public int getScrollState() {
        return scrollState;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (prevScrollY < t) {
            scrollState = ScrollState.UP;
        } else if (t < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
        if (callbacks != null) {
            callbacks.onScrolled(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scrollState = ScrollState.STOP;
            if (callbacks != null) {
                callbacks.onScrollStarted();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && callbacks != null) {
            callbacks.onScrollStateChanged(scrollState);
        }
        return super.onTouchEvent(ev);
    }
}
