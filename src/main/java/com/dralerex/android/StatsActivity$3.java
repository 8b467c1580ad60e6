package com.dralerex.android;

import android.animation.ValueAnimator;

final class StatsActivity$3 implements ValueAnimator.AnimatorUpdateListener {

    final StatsActivity activity;

    StatsActivity$3(StatsActivity screen) {
        this.activity = screen;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Driven from 1 down to 0, the reverse of StatsActivity$1.
        float slideOffset = (Float) valueAnimator.getAnimatedValue();
        this.activity.drawerToggle.onDrawerSlide(this.activity.drawerLayout, slideOffset);
    }
}
