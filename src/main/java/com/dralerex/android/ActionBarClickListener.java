/*
 * Routes clicks from the done and discard buttons in the action bar's custom view to the
 * activity's current StepCallbacks, then restores the title bar. Done calls onFirstAction and
 * discard calls onSecondAction; with no listener set, neither button does anything.
 */
package com.dralerex.android;

import android.view.View;

final class ActionBarClickListener implements View.OnClickListener {
    final AppBaseActivity activity;

    ActionBarClickListener(AppBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                if (activity.doneDiscardListener != null) {
                    activity.doneDiscardListener.onFirstAction();
                    activity.restoreTitleBar();
                }
                break;

            case R.id.btn_discard:
                if (activity.doneDiscardListener != null) {
                    activity.doneDiscardListener.onSecondAction();
                    activity.restoreTitleBar();
                }
                break;
        }
    }
}
