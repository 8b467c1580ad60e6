// Stand-in for the Google Analytics v4 HitBuilders.EventBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class EventBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public EventBuilder() {
        hit.put("&t", "event");
    }

    /** Sets a hit field (set(key, value)). */
    public final EventBuilder set(String key, String value) {
        hit.put(key, value);
        return this;
    }

    /** Sets a custom dimension (setCustomDimension(index, value)), kept under "&cd" + index. */
    public final EventBuilder setCustomDimension(int index, String value) {
        hit.put("&cd" + index, value);
        return this;
    }

    /** Builds the event hit (build()). */
    public final Map<String, String> build() {
        return new HashMap<String, String>(hit);
    }
}
