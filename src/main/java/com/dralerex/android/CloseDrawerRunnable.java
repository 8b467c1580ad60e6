/*
 * Closes the activity's drawer when run; navigateToSection posts it 500 ms after starting a
 * section change.
 */
package com.dralerex.android;

final class CloseDrawerRunnable implements Runnable {
    final AppBaseActivity activity;

    CloseDrawerRunnable(AppBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeDrawer();
    }
}
