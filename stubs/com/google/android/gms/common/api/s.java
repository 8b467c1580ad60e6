// Stand-in for Play services ResultCallback (obfuscated s).
package com.google.android.gms.common.api;

public interface s {
    /** onResult. */
    void a(Result result);
}
