package com.dralerex.android;

import com.dralerex.android.data.process.DataProcessor;

final class ScheduleDayActivity$1 extends com.nispok.snackbar.listeners.EventListenerAdapter {

    final ScheduleDayActivity activity;

    ScheduleDayActivity$1(ScheduleDayActivity screen) {
        super();
        this.activity = screen;
    }

    @Override
    public final void onDismiss(com.nispok.snackbar.Snackbar snackbar) {
        new StringBuilder("Snackbar : onDismissed mPendingDeleteRunnable == null =")
                .append(this.activity.pendingDeleteRunnable == null);

        // The deletion runs only if no undo was chosen and nothing committed it first, such as
        // onPause or a newer delete.
        if(!this.activity.undoRequested && this.activity.pendingDeleteRunnable != null) {
            DataProcessor.runProcess(this.activity.pendingDeleteRunnable);
        }
        // Both fields are cleared even when nothing ran, so the next delete starts fresh.
        this.activity.pendingDeleteRunnable = null;
        this.activity.undoRequested = false;
    }
}
