// Stand-in for the Google Analytics v4 instance (GoogleAnalytics, obfuscated b_2).
// Keeps the opt-out setting and hands out trackers that record hits; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class b_2 {
    private static b_2 instance;

    /** Dispatch access, called as e.c().c() before the opt-out changes. */
    public final Dispatcher e = new Dispatcher();

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private boolean optOut;

    private b_2() {
    }

    /** The single instance (GoogleAnalytics.getInstance). */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** App-level opt-out (setAppOptOut): while true, trackers keep no new hits. */
    public final synchronized void a(boolean optOut) {
        this.optOut = optOut;
    }

    public final synchronized boolean isOptOut() {
        return optOut;
    }

    /** The tracker for a tracking id (newTracker); one tracker per id. */
    public final synchronized Tracker a(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Hit dispatch; the stand-in sends nothing. */
    public static final class Dispatcher {
        public final Dispatcher c() {
            return this;
        }
    }
}
