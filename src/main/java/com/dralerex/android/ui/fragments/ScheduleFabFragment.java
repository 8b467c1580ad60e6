/*
 * Adds a floating action button and an animated secondary action bar on top of the scheduling
 * fragment, and keeps them out of the way of action modes, search expansion and an open scheduler.
 * The FAB is optional in the layout, so every FAB method checks it for null first, apart from
 * isFabVisible, which is only called after such a check. The secondary bar is looked up in
 * onActivityCreated after the base class has set up its views, and the options-menu and
 * action-mode callbacks toggle both views through this fragment's show and hide helpers.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dralerex.android.R;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AnimationHelper;
import com.dralerex.android.ui.views.ItemActions;
import com.melnykov.fab.FloatingActionButton;

public abstract class ScheduleFabFragment extends BaseScheduleFragment implements ItemActions {

    FloatingActionButton fab;
    private View secondaryActionBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        secondaryActionBar = getView().findViewById(R.id.secondary_actionBar);
        setupFab(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When isHostReady() is true, the FAB is hidden, and the secondary bar too if a picker is
        // open. Otherwise the bar slides back in only if it is not already visible, and the FAB is
        // shown with animation but no bounce.
        if (isHostReady()) {
            if (isSchedulerVisible())
                hideSecondaryActionBar();
            hideFab();
        } else {
            if (secondaryActionBar.getVisibility() != View.VISIBLE)
                showSecondaryActionBar();
            showFab(true, false);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The base class hides the quick-return views; this also hides the secondary bar and the
        // FAB.
        super.onCreateActionMode(mode, menu);
        hideSecondaryActionBar();
        hideFab();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        showSecondaryActionBar();
        showFab(true, false);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The secondary bar stays hidden while the menu item is expanded and comes back on
        // collapse.
        secondaryActionBar.setVisibility(View.GONE);
        return super.onMenuItemActionExpand(item);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        secondaryActionBar.setVisibility(View.VISIBLE);
        return super.onMenuItemActionCollapse(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Each submitted search is tracked with the query text as its label before normal
        // handling.
        trackEvent(new AnalyticsEvent("Content", "Search", "Workout", query));
        return super.onQueryTextSubmit(query);
    }

    protected void setupFab(Bundle bundle) {
        fab = (FloatingActionButton) getView().findViewById(R.id.fab);
        if(fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onActionClicked();
                    // The FAB's analytics label is the fragment title, cast to String.
                    trackEvent(new AnalyticsEvent("UI", "Click", "FAB", (String)getTitle()));
                }
            });
            // The slide-in with bounce plays only on a fresh start. After a restore, the FAB
            // appears without animation.
            showFab(bundle == null, true);
        }
    }

    private void showSecondaryActionBar() {
        // Since we are trying to re-show it, let's animate.
        Animation animation  = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
        secondaryActionBar.startAnimation(animation);
        secondaryActionBar.setVisibility(View.VISIBLE);
    }

    private void hideSecondaryActionBar() {
        secondaryActionBar.setVisibility(View.GONE);
    }

    private boolean isFabVisible() {
        return fab.getVisibility() == View.VISIBLE;
    }

    public final void hideFab() {
        if (fab != null) {
            if (isFabVisible()) {
                fab.setVisibility(View.GONE);
                // Any running animation is cleared before the slide-out starts. The view is
                // already GONE and only the animation plays.
                fab.clearAnimation();
                fab.startAnimation(AnimationHelper.createSlideInOutAnimation(getActivity(), false, false));
            }
        }
    }

    public final void showFab(boolean animated, boolean bounce) {
        // Does nothing if the FAB is already visible, so repeated calls do not restart the
        // animation. The shadow is turned on each time the FAB is shown.
        if (fab != null && !isFabVisible()) {
            fab.setVisibility(View.VISIBLE);
            fab.setShadow(true);
            if (animated) {
                Animation animation = AnimationHelper.createSlideInOutAnimation(getActivity(), true, bounce);
                fab.startAnimation(animation);
            }
        }
    }
}
