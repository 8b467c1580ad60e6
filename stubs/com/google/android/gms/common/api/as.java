// Stand-in for a loader-managed client entry (obfuscated as) of the loader fragment aq.
package com.google.android.gms.common.api;

public final class as {
    public final j a;

    public as(j client, OnConnectionFailedListener failedListener, byte unused) {
        a = client;
    }
}
