/*
 * Scroll view that reports where scrolling came to rest after each fling. fling posts the
 * ScrollEndChecker, which polls the scroll offset until it stops changing and then calls the
 * fling-end listener. lastScrollY holds the offset from the previous poll.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class CustomScrollView extends com.github.ui.list.view.ScrollViewWrapper {

    int lastScrollY;

    OnPositionChangedListener flingEndListener;

    Runnable scrollEndChecker = new ScrollEndChecker(this);

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(new ResourcesContextWrapper(context), attrs, defStyle);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);

        // No polling happens when no listener is set.
        if (flingEndListener != null) {
            post(scrollEndChecker);
        }

    }

    public OnPositionChangedListener getOnFlingEndListener() {
        return flingEndListener;
    }

    public void setOnFlingEndListener(OnPositionChangedListener flingEndListener) {
        this.flingEndListener = flingEndListener;
    }
}
