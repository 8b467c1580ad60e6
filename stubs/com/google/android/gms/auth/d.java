// Stand-in for Play services GoogleAuthException (obfuscated auth.d).
package com.google.android.gms.auth;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
