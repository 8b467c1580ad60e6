package com.dralerex.android;

import com.dralerex.android.ui.fragments.WorkoutDayFragment;

final class ScheduleDayActivity$2 implements com.nispok.snackbar.listeners.ActionClickListener {

    final ScheduleDayActivity activity;

    ScheduleDayActivity$2(ScheduleDayActivity screen) {
        this.activity = screen;
    }

    @Override
    public final void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
        // Must be set before the close handler runs, or the deletion still happens.
        this.activity.undoRequested = true;
        WorkoutDayFragment wdf = (WorkoutDayFragment)
                this.activity.getContentFragment();
        if(wdf != null) {
            // The list is reloaded so the item still shown as deleted comes back.
            wdf.reloadWorkouts();
        }
    }
}
