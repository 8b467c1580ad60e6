// Stand-in for an auto-managed client entry of the lifecycle fragment SupportLifecycleFragment.
package com.google.android.gms.common.api;

public final class AutoManagedClient {
    public final GoogleApiClient client;

    public AutoManagedClient(SupportLifecycleFragment owner, int clientId, GoogleApiClient client, OnConnectionFailedListener failedListener) {
        this.client = client;
    }
}
