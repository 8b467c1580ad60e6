// Stand-in for Play services GoogleApiClient (obfuscated j): the client the app connects and disconnects.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class j {
    /** getContext. */
    public abstract Context a();

    /** connect: the outcome arrives later on the client's looper through its callbacks. */
    public abstract void c();

    /** disconnect. */
    public abstract void d();

    /** isConnected. */
    public abstract boolean e();

    /** isConnecting. */
    public abstract boolean f();
}
