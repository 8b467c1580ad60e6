/*
 * ViewPager that applies a DimmingPageTransformer and has a switch that turns off swiping. While
 * paging is disabled it neither handles nor intercepts touches, so they stay with the pages' own
 * views. Page changes made in code do not go through this flag.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dralerex.android.ui.views.DimmingPageTransformer;
import com.dralerex.android.ui.views.ResourcesContextWrapper;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(new ResourcesContextWrapper(context), attrs);
        // The first argument asks ViewPager to draw the pages in reverse order while this
        // transformer is applied.
        setPageTransformer(true, new DimmingPageTransformer());
    }

    private boolean pagingEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.pagingEnabled) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Can be toggled at any time and takes effect from the next touch event.
     */
    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
}
