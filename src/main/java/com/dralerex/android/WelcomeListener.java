/*
 * Callbacks that a WelcomeFragment host implements for its two welcome choices.
 */
package com.dralerex.android;

public interface WelcomeListener {
    public void onSignIn();
    public void onNotNow();
}
