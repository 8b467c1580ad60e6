/*
 * Host callbacks reporting the rest-timer dialog's chosen seconds or its cancellation.
 */
package com.dralerex.android.ui.fragments;

public interface TimerListener {
    public void onTimerSet(int seconds);
    public void onTimerCancel();
}
