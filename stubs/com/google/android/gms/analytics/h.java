// Stand-in for the Google Analytics v4 Tracker (obfuscated h).
// Keeps the fields set on it and every hit handed to it (while not opted out); sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class h {
    /** Tracker flag set by the app at start (kept, not acted on). */
    public boolean a;

    private final b_2 analytics;
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    h(b_2 analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Sets a field sent with every later hit (Tracker.set). */
    public final synchronized void a(String key, String value) {
        fields.put(key, value);
    }

    /** Records a hit: the tracker's fields overlaid by the hit's own (Tracker.send). */
    public final synchronized void a(Map<String, String> hit) {
        if (analytics.isOptOut()) {
            return;
        }
        Map<String, String> kept = new HashMap<String, String>(fields);
        kept.put("&tid", trackingId);
        if (hit != null) {
            kept.putAll(hit);
        }
        hits.add(kept);
    }

    /** The hits recorded so far, oldest first. */
    public final synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }
}
