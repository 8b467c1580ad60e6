// Stand-in for Play services GoogleCloudMessaging: the message type of a
// received intent, and a registration id made on this device for this app. No network.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public final class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    /** getInstance (for the given context). */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** getMessageType: the intent's "message_type", or "gcm" for a plain message. */
    public static String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /** register: the id that push messages for this app on this device are sent to. */
    public String register() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes()).toString();
    }
}
