// Stand-in for the Google Analytics v4 instance (GoogleAnalytics).
// Keeps the opt-out setting and hands out trackers that record hits; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** Dispatch access, called as dispatcher.dispatch().dispatch() before the opt-out changes. */
    public final Dispatcher dispatcher = new Dispatcher();

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private boolean optOut;

    private GoogleAnalytics() {
    }

    /** The single instance (GoogleAnalytics.getInstance). */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** App-level opt-out (setAppOptOut): while true, trackers keep no new hits. */
    public final synchronized void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    public final synchronized boolean isOptOut() {
        return optOut;
    }

    /** The tracker for a tracking id (newTracker); one tracker per id. */
    public final synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Hit dispatch; the stand-in sends nothing. */
    public static final class Dispatcher {
        public final Dispatcher dispatch() {
            return this;
        }
    }
}
