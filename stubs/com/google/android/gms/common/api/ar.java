// Stand-in for the Play services client loader (obfuscated api.ar): keeps its client (field a)
// connected while the loader is started.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.content.Loader;

public final class ar extends Loader<Object> {
    public final GoogleApiClient a;

    public ar(Context context, GoogleApiClient client) {
        super(context);
        a = client;
    }

    @Override
    protected void onStartLoading() {
        a.connect();
    }

    @Override
    protected void onStopLoading() {
        a.disconnect();
    }

    @Override
    protected void onReset() {
        a.disconnect();
    }
}
