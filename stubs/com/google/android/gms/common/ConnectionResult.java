// Stand-in for Play services ConnectionResult: the error code and the resolution.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_INVALID = 9;

    /** Error code. */
    public final int errorCode;
    /** Resolution to start, or null when there is none. */
    public final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }
}
