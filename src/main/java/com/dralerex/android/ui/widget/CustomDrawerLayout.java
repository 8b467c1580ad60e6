/*
 * DrawerLayout whose touch interception cannot throw: any Throwable from the base check is printed
 * and counted as no interception.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return intercept;
    }
}
