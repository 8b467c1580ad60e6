// Stand-in for Play services Status: a Result carrying its status code.
package com.google.android.gms.common.api;

public final class Status implements Result {
    /** Status code; 0 is success. */
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
