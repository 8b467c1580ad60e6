package com.dralerex.android;

import com.dralerex.android.data.WorkoutInstance;

/**
 * Result of WorkoutPerformanceLoader; toString calls toFullString on workoutInstance, so that
 * field must be non-null.
 */
public final class WorkoutPerformancePayload {
	
	boolean hasSets;
	WorkoutInstance workoutInstance;

	@Override
	public final String toString() {
		return "PerformancePayload [hasSets=" + hasSets + ", workoutInstance="
				+ workoutInstance.toFullString() + "]";
	}
}
