// Stand-in for a loader-managed client entry (obfuscated as) of the loader fragment aq.
package com.google.android.gms.common.api;

public final class as {
    public final j a;
    /** Gets failures nobody resolves, or null. */
    public final m b;

    public as(j client, m failedListener, byte unused) {
        a = client;
        b = failedListener;
    }
}
