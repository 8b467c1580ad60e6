// Stand-in for Play services GoogleCloudMessaging (obfuscated gms.b.a_2): the message type of a
// received intent. No registration and no network.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;

public final class a_2 {
    private static a_2 instance;

    private a_2() {
    }

    /** getInstance. */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** getMessageType: the intent's "message_type", or "gcm" for a plain message. */
    public static String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
