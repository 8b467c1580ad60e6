/*
 * Shows the progress dashboard as a tab page and lets the body-weight action slide a profile
 * fragment over it on the back stack. The activity listens to back-stack changes to keep the
 * title, toolbar elevation and home icon in step. While entries exist, it animates the drawer
 * toggle towards the back position and then swaps in a tinted back arrow; with none, it re-enables
 * the drawer indicator and animates back. Three nested listeners share the activity's drawerToggle
 * and drawerLayout and feed animator values to onDrawerSlide.
 */
package com.dralerex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.animation.DecelerateInterpolator;

import com.dralerex.android.analytics.ObservingLoader;
import com.dralerex.android.ui.fragments.DashboardCallbacks;
import com.dralerex.android.ui.fragments.ProgressDashboardFragment;
import com.dralerex.android.ui.fragments.ProgressProfileFragment;
import com.dralerex.android.ui.fragments.ProgressProfileFragmentCallbacks;

public class StatsActivity
        extends BaseTabActivity
        implements
        FragmentManager.OnBackStackChangedListener,
        ProgressProfileFragmentCallbacks,
        DashboardCallbacks {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, StatsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected final String getScreenName() {
        ObservingLoader loader = (ObservingLoader) getContentFragment();
        return loader != null ? loader.createIntentFilter() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFragmentPage(getString(R.string.progress), ProgressDashboardFragment.newInstance(), savedInstanceState);
        // The listener is registered after the first page is set up, and it is what drives
        // updateNavigationForBackStack on later pushes and pops.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        setActionBarElevation(true);
        if(savedInstanceState != null) {
            // After recreation, the title and icon are set directly to match the back stack
            // restored with the activity.
            updateNavigationForBackStack();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackStackChanged() {
        updateNavigationForBackStack();
    }

    private void updateNavigationForBackStack() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // For example, one entry gives no elevation, the body_weight_progress title and the
        // back-arrow animation; zero entries give elevation, the progress title and the drawer
        // animation.
        boolean canGoBack = backStackEntryCount > 0;
        setActionBarElevation(!canGoBack);
        setTitle(canGoBack
                         ? R.string.body_weight_progress
                         : R.string.progress);

        if(canGoBack) {
            animateToBackButton();
        } else {
            // The drawer indicator is enabled before the offset is animated from 1 down to 0 over
            // 300 ms with deceleration.
            drawerToggle.setDrawerIndicatorEnabled(true);

            ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
            anim.addUpdateListener(new SlideToDrawerUpdate(this));
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            anim.start();
        }
    }

    public final void animateToBackButton() {
        // Animates the toggle's slide offset from 0 to 1 over 300 ms. BackIndicatorOnEnd then
        // replaces the indicator once the animation ends.
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.addUpdateListener(new SlideToBackUpdate(this));
        anim.addListener(new BackIndicatorOnEnd(this));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

    @Override
    public final void onBodyWeightClicked() {
        // The profile is added over the dashboard rather than replacing it. The back-stack entry
        // lets Back pop it, which fires onBackStackChanged. The four animations cover enter, exit,
        // pop enter and pop exit.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up_slow,
                                     R.anim.bottom_down,
                                     R.anim.bottom_up_slow,
                                     R.anim.bottom_down)
                .add(R.id.content,
                     ProgressProfileFragment.newInstance(),
                     "ProgressProfileFragment")
                .addToBackStack("ProgressProfileFragment")
                .commit();
    }

    @Override
    public final void onEntrySelected(Integer entryId) {
        // Opens the entry screen with the application context and the selected entry id.
        Intent intent = ProgressProfileEntryActivity.createIntent(getApplicationContext(), entryId);
        startActivity(intent);
    }

    static final class SlideToBackUpdate implements ValueAnimator.AnimatorUpdateListener {

        final StatsActivity activity;

        SlideToBackUpdate(StatsActivity screen) {
            this.activity = screen;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            // ValueAnimator.ofFloat yields boxed Float values, unboxed here to feed the toggle.
            float slideOffset = (Float) valueAnimator.getAnimatedValue();
            this.activity.drawerToggle.onDrawerSlide(this.activity.drawerLayout, slideOffset);
        }
    }

    static final class BackIndicatorOnEnd extends AnimatorListenerAdapter {

        final StatsActivity activity;

        BackIndicatorOnEnd(StatsActivity screen) {
            super();
            this.activity = screen;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            // Turns off the drawer indicator and sets a back drawable tinted with the accent
            // colour through SRC_ATOP, so its shape keeps and only its colour changes.
            this.activity.drawerToggle.setDrawerIndicatorEnabled(false);
            Drawable icon = this.activity.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            icon.setColorFilter(this.activity.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            this.activity.drawerToggle.setHomeAsUpIndicator(icon);
        }
    }

    static final class SlideToDrawerUpdate implements ValueAnimator.AnimatorUpdateListener {

        final StatsActivity activity;

        SlideToDrawerUpdate(StatsActivity screen) {
            this.activity = screen;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Driven from 1 down to 0, the reverse of SlideToBackUpdate.
            float slideOffset = (Float) valueAnimator.getAnimatedValue();
            this.activity.drawerToggle.onDrawerSlide(this.activity.drawerLayout, slideOffset);
        }
    }
}
