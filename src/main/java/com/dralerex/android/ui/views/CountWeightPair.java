/*
 * Mutable pair of an int count and a double weight, printed as "count: weight".
 */
package com.dralerex.android.ui.views;

public final class CountWeightPair {
	
	public int count;
	public double weight;
	
	@Override
	public String toString() {
		return count + ": " + weight;
	}
}
