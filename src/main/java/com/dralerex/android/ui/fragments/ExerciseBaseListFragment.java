package com.dralerex.android.ui.fragments;

import android.view.MenuItem;

/**
 * Base for plain list screens of exercises (the related-exercises list). Rows carry an overflow
 * menu whose choices arrive in {@link #onOverflowAction}. The list has no primary action, so the
 * action title is null and a click on it does nothing.
 */
public abstract class ExerciseBaseListFragment extends BaseListFragment {

    /**
     * Called when an entry of a row's overflow menu is chosen.
     */
    public abstract void onOverflowAction(MenuItem item, int position, long id, int titleResId);

    public CharSequence getTitle() {
        return null;
    }

    public void onActionClicked() {
    }
}
