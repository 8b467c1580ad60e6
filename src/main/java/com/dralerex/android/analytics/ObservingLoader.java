package com.dralerex.android.analytics;

/**
 * A contract with one method, createIntentFilter, that returns a String.
 */
public interface ObservingLoader {

	public String createIntentFilter();
}
