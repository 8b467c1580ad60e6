package com.dralerex.android.ui.fragments;

import com.dralerex.android.ui.adapters.MenuItemListener;

/**
 * Base for plain list screens of exercises (the related-exercises list). Rows carry an overflow
 * menu whose choices arrive in {@link MenuItemListener#onItemMenuClick}, left to the subclass.
 * The list has no primary action, so the action title is null and a click on it does nothing.
 */
public abstract class ExerciseBaseListFragment extends BaseListFragment implements MenuItemListener {

    public CharSequence getTitle() {
        return null;
    }

    public void onActionClicked() {
    }
}
