/*
 * Callback that reports the position of an item that was deleted.
 */
package com.dralerex.android.ui.fragments;

public interface ItemDeleteListener {
	void onItemDeleted(int position);
}
