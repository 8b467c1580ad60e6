// Stand-in for an auto-managed client entry (obfuscated ao) of the lifecycle fragment an.
package com.google.android.gms.common.api;

public final class ao {
    public final j b;

    public ao(an owner, int clientId, j client, OnConnectionFailedListener failedListener) {
        b = client;
    }
}
