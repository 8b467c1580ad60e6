/*
 * Answers unit questions from the metric setting in AppPreferences, read again on each call:
 * kilograms or pounds for labels, steps of 2 or 5, a bar of 20 or 45, and conversion of stored
 * pound values.
 */
package com.dralerex.android.analytics;

import android.content.Context;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;

public final class WeightUnits {

	public static int getWeightUnitResId(Context context) {
		return AppPreferences.getInstance(context).isMetric() ? R.string.weight_kilos : R.string.weight_lbs;
	}

	public static String getWeightUnitLabel(Context context) {
		return context.getResources().getString(getWeightUnitResId(context));
	}

	/** @return The weight step in the current unit. */
	public static int getWeightStep(Context context) {
		return AppPreferences.getInstance(context).isMetric() ? 2 : 5;
	}

	/** @return The bar weight in the current unit. */
	public static int getBarWeight(Context context) {
		return AppPreferences.getInstance(context).isMetric() ? 20 : 45;
	}

	public static float toDisplayWeight(Context context, Float inPounds) {
		if (AppPreferences.getInstance(context).isMetric()) {
			// Pounds to kilograms, e.g. 100 lb gives about 45.36; a null input throws on unboxing.
			return inPounds * 0.453592f;
		} else {
			return inPounds;
		}
	}
}
