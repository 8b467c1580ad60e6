/*
 * Callback that receives a new position together with its row.
 */
package com.dralerex.android.ui.views;

public interface OnPositionChangedListener {
	void onPositionChanged(int newPosition, int newRow);
}
