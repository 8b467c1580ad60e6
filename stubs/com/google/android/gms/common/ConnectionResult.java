// Stand-in for Play services ConnectionResult: the error code (field c) and the resolution (field d).
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_INVALID = 9;

    /** Error code. */
    public final int c;
    /** Resolution to start, or null when there is none. */
    public final PendingIntent d;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        c = errorCode;
        d = resolution;
    }
}
