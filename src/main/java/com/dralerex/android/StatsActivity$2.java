package com.dralerex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

final class StatsActivity$2 extends AnimatorListenerAdapter {

    final StatsActivity activity;

    StatsActivity$2(StatsActivity screen) {
        super();
        this.activity = screen;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Turned off so the home-as-up icon below replaces the animated drawer indicator.
        this.activity.drawerToggle.setDrawerIndicatorEnabled(false);
        Drawable icon = this.activity.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the icon's opaque pixels and keeps its shape.
        icon.setColorFilter(this.activity.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        this.activity.drawerToggle.setHomeAsUpIndicator(icon);
    }
}
