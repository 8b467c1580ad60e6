package com.dralerex.android;

import android.animation.ValueAnimator;

final class StatsActivity$1 implements ValueAnimator.AnimatorUpdateListener {

    final StatsActivity activity;

    StatsActivity$1(StatsActivity screen) {
        this.activity = screen;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator runs from 0 to 1, and each value is passed on as the drawer slide offset.
        float slideOffset = (Float) valueAnimator.getAnimatedValue();
        // The toggle is moved as if the drawer were sliding, which animates its indicator without
        // opening the drawer.
        this.activity.drawerToggle.onDrawerSlide(this.activity.drawerLayout, slideOffset);
    }
}
