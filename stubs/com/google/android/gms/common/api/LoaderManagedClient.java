// Stand-in for a loader-managed client entry of the loader fragment SupportLoaderLifecycleFragment.
package com.google.android.gms.common.api;

public final class LoaderManagedClient {
    public final GoogleApiClient client;

    public LoaderManagedClient(GoogleApiClient client, OnConnectionFailedListener failedListener, byte unused) {
        this.client = client;
    }
}
