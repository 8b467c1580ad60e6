// Stand-in for a loader-managed client entry (obfuscated as) of the loader fragment aq.
package com.google.android.gms.common.api;

public final class as {
    public final GoogleApiClient a;

    public as(GoogleApiClient client, OnConnectionFailedListener failedListener, byte unused) {
        a = client;
    }
}
