package com.doomonafireball.betterpickers.hmspicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Stand-in for betterpickers' HmsPickerBuilder: shows the duration dialog
 * {@link HmsPickerDialogFragment} in fragmentManager. The dialog hands the picked duration
 * to its HmsPickerDialogHandler, which it finds on the activity or on the parent fragment of that
 * manager.
 */
public final class HmsPickerBuilder {

    private static final String TAG = "hms_dialog";

    /** Where the dialog is shown; must be set before {@link #show()}. */
    public FragmentManager fragmentManager;

    /** Uses the dialog's default look (no theme resource); returns this builder. */
    public HmsPickerBuilder useDefaultStyle() {
        return this;
    }

    /** Shows the dialog, replacing one that is already showing. */
    public void show() {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(TAG);
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        HmsPickerDialogFragment.newInstance(-1, -1).show(transaction, TAG);
    }
}
