/*
 * Mutable point of an int position and a float progress, printed as "position: progress".
 */
package com.dralerex.android.ui.views;

public final class ProgressPoint {
	
	public float progress;
	public int position;
	
	@Override
	public String toString() {
		return position + ": " + progress;
	}
}
