// Stand-in for the Google Analytics v4 Tracker: takes fields and hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    /** Tracker flag set by the app at start (enableAdvertisingIdCollection, a plain field set; kept, not acted on). */
    public boolean advertisingIdCollection;

    /** Tracker.set. */
    public final void set(String key, String value) {
    }

    /** Tracker.send. */
    public final void send(Map<String, String> hit) {
    }
}
