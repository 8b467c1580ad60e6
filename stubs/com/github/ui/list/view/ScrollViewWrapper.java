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

    private final ScrollState scroll = new ScrollState();

    public ScrollViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ScrollCallback callbacks) {
        scroll.callbacks = callbacks;
    }

    /** The direction of the last scroll, one of the {@link ScrollState} constants. */
    public int getScrollState() {
        return scroll.state;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scroll.scrolled(t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        scroll.intercepted(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scroll.touched(ev);
        return super.onTouchEvent(ev);
    }
}
