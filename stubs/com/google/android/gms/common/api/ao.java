// Stand-in for an auto-managed client entry (obfuscated ao) of the lifecycle fragment an.
package com.google.android.gms.common.api;

public final class ao {
    public final an owner;
    public final int a;
    public final j b;
    /** Gets failures that the fragment does not resolve, or null. */
    public final m c;

    public ao(an owner, int clientId, j client, m failedListener) {
        this.owner = owner;
        a = clientId;
        b = client;
        c = failedListener;
    }
}
