/*
 * Handles each push broadcast as it arrives. The message type read from the intent decides between
 * posting a notification that shows the whole extras bundle and queuing a full sync command on the
 * bus. The result code is set to OK on every path that returns normally.
 */
package com.dralerex.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.dralerex.android.superbus.BigSyncCommand;

/**
BroadcastReceiver to handle push notifications.
Send errors and deleted messages are shown as a notification; any other message
sends a BigSyncCommand to trigger a sync from the server.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        com.google.android.gms.b.GoogleCloudMessaging.getInstance(context);
        // The message type comes from the intent itself and may be null.
        String messageType = com.google.android.gms.b.GoogleCloudMessaging.getMessageType(intent);
        
        if ("send_error".equals(messageType)) {
            showNotification("Send error: " + intent.getExtras().toString(), context);
        }
        else if ("deleted_messages".equals(messageType)) {
            showNotification("Deleted messages on server: " + intent.getExtras().toString(), context);
        }
        else {
            // Any other type, including null, queues BigSyncCommand(true) without waiting for it.
            co.touchlab.android.superbus.BusHelper.submitCommandAsync(context, new BigSyncCommand(true));
        }
        setResultCode(Activity.RESULT_OK);
    }

    private static void showNotification(String message, Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and only FLAG_IMMUTABLE, so every notification opens ScheduleActivity.
        PendingIntent sIntent = PendingIntent.getActivity(
                context, 0, ScheduleActivity.createIntent(context), PendingIntent.FLAG_IMMUTABLE);
        // Big-text style lets a long extras dump show in full when expanded, and auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.gcm_notification))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.nf_heavy))
                .setSmallIcon(R.drawable.ic_action_heavy);
        builder.setContentIntent(sIntent);
        // The id is fixed, so a newer error notification replaces the one before it instead of
        // stacking.
        manager.notify(465, builder.build());
    }
}
