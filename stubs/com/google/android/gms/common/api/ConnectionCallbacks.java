// Stand-in for Play services GoogleApiClient.ConnectionCallbacks.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface ConnectionCallbacks {
    /** onConnected. */
    void onConnected(Bundle connectionHint);

    /** onConnectionSuspended. */
    void onConnectionSuspended(int cause);
}
