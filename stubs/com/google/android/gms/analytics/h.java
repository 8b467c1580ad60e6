// Stand-in for the Google Analytics v4 Tracker (obfuscated h): takes fields and hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class h {
    /** Tracker flag set by the app at start (kept, not acted on). */
    public boolean a;

    /** Tracker.set. */
    public final void a(String key, String value) {
    }

    /** Tracker.send. */
    public final void a(Map<String, String> hit) {
    }
}
