/*
 * When an "AUTH_FAIL" local broadcast arrives, wipes the stored account and opens LoginActivity
 * from the owning activity, unless that activity is already the login screen.
 */
package com.dralerex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AuthFailReceiver extends BroadcastReceiver {
    final ActionBarBaseActivity activity;

    AuthFailReceiver(ActionBarBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.getInstance(context).clearAccount();
        if (!(activity instanceof LoginActivity)) {
            activity.startActivity(LoginActivity.createIntent(activity, true));
        }
    }
}
