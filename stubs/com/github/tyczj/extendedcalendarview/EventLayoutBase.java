package com.github.tyczj.extendedcalendarview;

/**
 * Stand-in for the base of ExtendedCalendarView's event layout helpers. The app's EventLayout
 * extends it and keeps all of its work in static methods, so it has no members.
 */
public abstract class EventLayoutBase {
}
