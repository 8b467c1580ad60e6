/*
 * Mutable point of an int index and a float ratio, printed as "index: ratio".
 */
package com.dralerex.android.ui.views;

public final class RatioPoint {
	
	public int index;
	public float ratio;
	
	@Override
	public String toString() {
		return index + ": " + ratio;
	}
}
