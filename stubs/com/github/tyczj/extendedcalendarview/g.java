package com.github.tyczj.extendedcalendarview;

/**
 * Stand-in for the event of ExtendedCalendarView (obfuscated as g): one calendar event with its
 * colour, all-day flag and its span as start/end Julian days and start/end minutes of the day.
 */
public class g {

    /** Colour the event is drawn in. */
    public int c;
    /** True for an all-day event. */
    public boolean f;
    /** First and last Julian day of the event. */
    public int i;
    public int j;
    /** Start and end minute within the first and last day (0..1439). */
    public int k;
    public int l;

    /**
     * Copies this event's colour, all-day flag and span into dest.
     */
    public final void a(g dest) {
        dest.c = c;
        dest.f = f;
        dest.i = i;
        dest.j = j;
        dest.k = k;
        dest.l = l;
    }

    /**
     * True when the event is drawn as an all-day block: it is all-day or spans more than one day.
     */
    public final boolean b() {
        return f || j > i;
    }
}
