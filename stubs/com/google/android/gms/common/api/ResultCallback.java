// Stand-in for Play services ResultCallback.
package com.google.android.gms.common.api;

public interface ResultCallback {
    /** onResult. */
    void onResult(Result result);
}
