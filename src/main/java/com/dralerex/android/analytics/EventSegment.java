package com.dralerex.android.analytics;

/**
 * A segment of an event. Event segments always wholly belong to a single day,
 * so this represents only that day's part of an event.
 */
final class EventSegment {
	/**
	 * Counted from midnight of the first shown day, not of day.
	 */
	int startMinute = 0;
	int endMinute = 0;

	int day;// Gregorian julian day
	int colorKey;
}
