package com.github.tyczj.extendedcalendarview;

/**
 * Stand-in for ExtendedCalendarView's Event: one calendar event with its colour, all-day flag
 * and its span as start/end Julian days and start/end minutes of the day.
 */
public class Event {

    /** Colour the event is drawn in. */
    public int color;
    /** True for an all-day event. */
    public boolean allDay;
    /** First and last Julian day of the event. */
    public int startDay;
    public int endDay;
    /** Start and end minute within the first and last day (0..1439). */
    public int startTime;
    public int endTime;

    /**
     * Copies this event's colour, all-day flag and span into dest.
     */
    public final void copyTo(Event dest) {
        dest.color = color;
        dest.allDay = allDay;
        dest.startDay = startDay;
        dest.endDay = endDay;
        dest.startTime = startTime;
        dest.endTime = endTime;
    }

    /**
     * True when the event is drawn as an all-day block: it is all-day or spans more than one day.
     */
    public final boolean drawAsAllDay() {
        return allDay || endDay > startDay;
    }
}
