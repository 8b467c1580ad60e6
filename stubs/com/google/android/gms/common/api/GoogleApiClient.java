// Stand-in for Play services GoogleApiClient: the client the app connects and disconnects.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {
    /** getContext. */
    public abstract Context getContext();

    /** connect: the outcome arrives later on the client's looper through its callbacks. */
    public abstract void connect();

    /** disconnect. */
    public abstract void disconnect();

    /** isConnected. */
    public abstract boolean isConnected();

    /** isConnecting. */
    public abstract boolean isConnecting();
}
