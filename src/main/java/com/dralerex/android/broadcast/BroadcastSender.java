/*
 * Sends an Intent that carries only the given action through LocalBroadcastManager, so it reaches
 * only receivers registered in this process.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastSender {

    public static void sendLocalBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
