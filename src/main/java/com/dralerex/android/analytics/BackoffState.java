package com.dralerex.android.analytics;

import java.util.Random;

final class BackoffState {
    // retry backoff for token requests
    static final long initialBackoffMillis = new Random().nextInt(1000) + 1000; // between one and two seconds
    long backoffMillis = initialBackoffMillis;
    static final long allowedFailedWindow = 1000 * 60 * 30; //30 minutes
    boolean retryAllowed = true;
}
