// Stand-in for an auto-managed client entry (obfuscated ao) of the lifecycle fragment an.
package com.google.android.gms.common.api;

public final class ao {
    public final GoogleApiClient b;

    public ao(an owner, int clientId, GoogleApiClient client, OnConnectionFailedListener failedListener) {
        b = client;
    }
}
