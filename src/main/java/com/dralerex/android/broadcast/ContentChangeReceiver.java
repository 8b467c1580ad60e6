/*
 * Passes every local broadcast it receives to its BroadcastLoader's onContentChanged, which
 * reloads a started loader or marks a stopped one for reload. The action is only logged and never
 * checked.
 */
package com.dralerex.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ContentChangeReceiver extends BroadcastReceiver {

    private BroadcastLoader<?> loader;

    public ContentChangeReceiver(BroadcastLoader<?> loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive action = " + intent.getAction());
        loader.onContentChanged();
    }
}
