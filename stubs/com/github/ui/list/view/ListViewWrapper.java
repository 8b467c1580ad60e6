package com.github.ui.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for android-observablescrollview's ObservableListView (obfuscated in the app as
 * com.github.a.a.a.a_2). It keeps the caller's scroll listener in onScrollListener and installs a
 * {@link ScrollForwarder}, which passes each event on and then calls {@link #onScrollChanged()}.
 * The {@link ScrollCallback} hears the scroll offset, the start of a touch and, when the touch
 * ends, the direction of the last scroll ({@link ScrollState}).
 */
public class ListViewWrapper extends ListView {

    /** The listener set by the caller; events reach it through the ScrollForwarder. */
    AbsListView.OnScrollListener onScrollListener;

    private final ScrollState scroll = new ScrollState();
    /** Measured heights of the rows seen so far, by adapter position. */
    private final SparseIntArray rowHeights = new SparseIntArray();

    public ListViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new ScrollForwarder(this));
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setScrollViewCallbacks(ScrollCallback callbacks) {
        scroll.callbacks = callbacks;
    }

    /**
     * Works out the content offset after a scroll: the heights of the rows above the first visible
     * one (unseen rows count as tall as the first visible row) minus the first row's top.
     */
    void onScrollChanged() {
        if (getChildCount() == 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            rowHeights.put(firstPosition + i, getChildAt(i).getHeight());
        }
        View first = getChildAt(0);
        int above = 0;
        for (int position = 0; position < firstPosition; position++) {
            above += rowHeights.get(position, first.getHeight());
        }
        scroll.scrolled(above - first.getTop());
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
