// Stand-in for the Play services client loader: keeps its client
// connected while the loader is started.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.content.Loader;

public final class GoogleApiClientLoader extends Loader<Object> {
    public final GoogleApiClient client;

    public GoogleApiClientLoader(Context context, GoogleApiClient client) {
        super(context);
        this.client = client;
    }

    @Override
    protected void onStartLoading() {
        client.connect();
    }

    @Override
    protected void onStopLoading() {
        client.disconnect();
    }

    @Override
    protected void onReset() {
        client.disconnect();
    }
}
