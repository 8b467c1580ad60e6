// Stand-in for the Crashlytics SDK entry point: start(Context) installs nothing and sends nothing.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    private static boolean started;

    private Crashlytics() {
    }

    public static synchronized void start(Context context) {
        started = true;
    }

    public static synchronized boolean isStarted() {
        return started;
    }
}
