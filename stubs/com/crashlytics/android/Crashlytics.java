// Stand-in for the Crashlytics SDK entry point: start(Context) installs nothing and sends nothing.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
