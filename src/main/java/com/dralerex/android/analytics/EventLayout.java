package com.dralerex.android.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.github.tyczj.extendedcalendarview.Event;
import com.github.tyczj.extendedcalendarview.EventLayoutBase;
import com.dralerex.android.R;
import com.dralerex.android.ui.views.WorkoutCalendarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Lays out events on the onscreen pixel coordinates.
 * <p>
 * Each event is added to the layout as a series of vertical line segments in a
 * LayoutColumn corresponding to their color.
 * <p>
 * The layout must be calculated all at once. Events are assumed to not know of
 * each other and may be contain large overlapping spans.
 */
public final class EventLayout
        extends EventLayoutBase
{

    /**
     * Also the key of the column that holds merged overlaps.
     */
    static int conflictColor = Color.BLACK;
    static int redColor = Color.RED;

    /**
     * These defaults hold until the first layout loads the resource values; workMinutes must stay
     * workEndMinutes minus workStartMinutes.
     */
    static int workMinutes = 14 * 60;
    static int workStartMinutes = 6 * 60;
    static int workEndMinutes = 20 * 60;
    static int afterWorkMinutes = (24 * 60) - workEndMinutes;
    static boolean resourcesLoaded = false;

    /**
     * Layout event columns for a range of Gregorian julian days. Returns a Map
     * of the events assigned to view columns, or null if there is nothing to
     * lay out.
     * <p>
     * Overlapping parts of events are merged into conflict segments.
     */
    public static HashMap<Integer, LayoutColumn> layoutDayEvents(
            final int firstJulianDay, ArrayList<WorkoutCalendarEvent> dayEvents,
            final int top, final int bottom, final int timeTextHeight,
            int[] dayXs, Context context)
    {
        // Resources are read once per process, and later calls reuse the first values. This must
        // run before the conflicts column is keyed by conflictColor.
        if (!resourcesLoaded)
        {
            final Resources res = context.getResources();
            conflictColor = res.getColor(R.color.month_dna_conflict_time_color);
            workStartMinutes = res.getInteger(R.integer.work_start_minutes);
            workEndMinutes = res.getInteger(R.integer.work_end_minutes);
            afterWorkMinutes = (24 * 60) - workEndMinutes;
            workMinutes = workEndMinutes - workStartMinutes;
            resourcesLoaded = true;
        }
        // Requiring bottom - top of at least 8 also keeps the divisor in minEventLength nonzero.
        if (dayEvents == null || dayEvents.isEmpty() || dayXs == null
                || dayXs.length <= 0 || bottom - top < 8 || timeTextHeight < 0)
        {
            return null;
        }

        final LinkedList<EventSegment> segments = new LinkedList<EventSegment>();

        // Add an event segment to a column for each continuous segment of each
        // event and calculate the size of each column required to render.
        final HashMap<Integer, LayoutColumn> columns =
                new HashMap<Integer, LayoutColumn>();

        // conflictColor will be the color we use to paint event blocks we
        // cannot show simultaneously.
        final LayoutColumn conflicts = new LayoutColumn();
        conflicts.key = conflictColor;
        columns.put(conflictColor, conflicts);

        // Min height is the text height expressed in work day minutes
        final int minEventLength = timeTextHeight * 4 * workMinutes
                / ((bottom - top) * 3);
        int minTextHeightLength = minEventLength * 5 / 2;

        final int firstGJDay = firstJulianDay;
        // dayXs has one x position per shown day, so its length sets the day range.
        final int lastGJDay = firstGJDay + dayXs.length - 1;
        final WorkoutCalendarEvent eventBounds = new WorkoutCalendarEvent();

        for (final Event event : dayEvents)
        {
            if (event.endDay < firstGJDay || event.startDay > lastGJDay)
            {
                continue;
            }
            // These events add no segments and only set one color per day in the conflicts column.
            if (event.drawAsAllDay())
            {
                markConflictDay(event, columns, firstGJDay, dayXs.length);
                continue;
            }

            event.copyTo(eventBounds);
            // Clip times to the displayed days.
            if (eventBounds.startDay < firstGJDay)
            {
                eventBounds.startDay = firstGJDay;
                eventBounds.startTime = 0;
            }
            // With minTextHeightLength of 350, startTime is capped at 1090 and endTime is raised to
            // at least 350, leaving room for two text rows.
            if (eventBounds.startTime > 1440 - minTextHeightLength)
            {
                eventBounds.startTime = 1440 - minTextHeightLength;
            }
            if (eventBounds.endDay > lastGJDay)
            {
                eventBounds.endDay = lastGJDay;
                eventBounds.endTime = 1440 - 1;
            }
            if (eventBounds.endTime < minTextHeightLength)
            {
                eventBounds.endTime = minTextHeightLength;
            }

            // Ensure the height of the event is minimum 2 rows of text.
            if (eventBounds.startDay == eventBounds.endDay && //
                    eventBounds.endTime - eventBounds.startTime < minTextHeightLength)
            {
                // For example, workStartMinutes 360, minEventLength 140 and startTime = 300 give
                // endTime = min(650, 500) = 500.
                if (eventBounds.startTime < workStartMinutes)
                // extend at the bottom
                {
                    eventBounds.endTime = Math.min(eventBounds.startTime + minTextHeightLength,
                            workStartMinutes + minEventLength);
                }
                // Event goes near/past end of day, try to extend at the top
                else if (eventBounds.endTime > workEndMinutes)
                {
                    // endTime is capped at 1439; if that is still too short, startTime moves earlier.
                    eventBounds.endTime = Math.min(eventBounds.endTime + minTextHeightLength,
                            1440 - 1);
                    if (eventBounds.endTime - eventBounds.startTime < minTextHeightLength)
                    {
                        eventBounds.startTime = eventBounds.endTime - minTextHeightLength;
                    }
                }
            }

            // The first segment has nothing to overlap.
            if (segments.size() == 0)
            {
                addEventSegments(segments, eventBounds, columns, firstGJDay, 0,
                        minEventLength);
                continue;
            }

            final EventSegment lastSegment = segments.getLast();
            // Minutes count from midnight of the first shown day: day index 2 with startTime = 90
            // gives 2970.
            int newSegmentStart =
                    eventBounds.startTime + ((eventBounds.startDay - firstGJDay) * 1440);
            int newSegmentEnd = eventBounds.endTime +
                    ((eventBounds.endDay - firstGJDay) * 1440);

            // Reset the new segment end to avoid degenerate segments
            newSegmentEnd = Math.max(newSegmentEnd, newSegmentStart
                    + minEventLength);
            if (newSegmentStart < 0)
            {
                newSegmentStart = 0;
            }
            if (newSegmentEnd >= 1440 * 7)
            {
                // 10079 is the last minute of a seven-day span.
                newSegmentEnd = (1440 * 7) - 1;
            }

            // If the event starts before the last segment ends, add a segment
            // at a time.
            if (newSegmentStart < lastSegment.endMinute)
            {
                // Walk segments backwards and merge or add at every segment
                int segmentLoc = segments.size();

                // The backward walk treats segments as ordered by start minute. eventSegmentEnd
                // stays fixed for the whole walk.
                int eventSegmentEnd = newSegmentEnd;
                // Skip segments which start after the event ends
                while (--segmentLoc >= 0 && //
                        eventSegmentEnd < segments.get(segmentLoc).startMinute)
                {
                    // nop
                }
                // Walk in segment and add
                for (int i = segmentLoc; i >= 0; i--)
                {

                    final EventSegment segment = segments.get(i);
                    // Abort if we are past the current segment end.
                    if (newSegmentStart > segment.endMinute)
                    {
                        break;
                    }

                    // Existing conflict segments are left whole; only colored segments are split.
                    if (segment.colorKey != conflictColor)
                    {
                        // The tail is split off only if more than minEventLength lies past the
                        // event's end, so no split creates a shorter stub.
                        if (eventSegmentEnd < segment.endMinute - minEventLength)
                        {
                            // Add a new segment after this segment, that will
                            // be
                            // beyond the end of the current segment
                            final EventSegment newSegment = new EventSegment();
                            newSegment.endMinute = segment.endMinute;
                            newSegment.colorKey = segment.colorKey;
                            newSegment.startMinute = eventSegmentEnd + 1;
                            newSegment.day = segment.day;
                            segment.endMinute = eventSegmentEnd;
                            segments.add(i + 1, newSegment);
                            // Columns of their segments are set by their own
                            // color,
                            // no need to reset the size below
                            columns.get(newSegment.colorKey).segmentCount += 1;
                        }
                        // Add a new segment before this segment that is in
                        // front of this segment
                        if (newSegmentStart > segment.startMinute
                                + minEventLength)
                        {
                            final EventSegment newSegment = new EventSegment();
                            newSegment.startMinute = segment.startMinute;
                            newSegment.colorKey = segment.colorKey;
                            newSegment.endMinute = newSegmentStart - 1;
                            newSegment.day = segment.day;
                            segment.startMinute = newSegmentStart;
                            // Inserting at the old index shifts the current segment to i, so i
                            // keeps pointing at it.
                            i++;
                            // Add the new segment before this one.
                            segments.add(i - 1, newSegment);
                            columns.get(newSegment.colorKey).segmentCount += 1;
                        }

                        // If this segment is adjacent to a conflict segment
                        // merge per above
                        EventSegment replace = segment;
                        // The overlapped part merges into a conflict neighbor on the same day that
                        // touches or overlaps it; the merged segment is removed and its column
                        // count drops.
                        if (i + 1 < segments.size())
                        {
                            EventSegment nextSegment = segments.get(i + 1);
                            if (nextSegment.colorKey == conflictColor &&
                                    //
                                    replace.day == nextSegment.day &&
                                    nextSegment.startMinute <= replace.endMinute + 1)
                            {
                                nextSegment.startMinute =
                                        Math.min(replace.startMinute,
                                                nextSegment.startMinute);
                                // Remove the other segment
                                segments.remove(replace);
                                columns.get(replace.colorKey).segmentCount -= 1;

                                replace = nextSegment;
                            }
                        }
                        if (i - 1 >= 0)
                        {
                            EventSegment previousSegment = segments.get(i - 1);
                            if (previousSegment.colorKey == conflictColor &&
                                    //
                                    replace.day == previousSegment.day &&
                                    previousSegment.endMinute >= replace.startMinute - 1)
                            {
                                previousSegment.endMinute =
                                        Math.max(replace.endMinute,
                                                previousSegment.endMinute);
                                // Remove the other segment
                                segments.remove(replace);
                                columns.get(replace.colorKey).segmentCount -= 1;
                                replace = previousSegment;
                                // i follows the surviving segment so the loop's decrement
                                // continues before it.
                                i -= 1;
                            }
                        }

                        // If the segment at index i
                        // 1) has not been removed and
                        // 2) not conflicting, make it conflicting
                        if (replace.colorKey != conflictColor)
                        {
                            // segmentCount must equal the number of segments per key, or
                            // fillRenderData writes past the lines array.
                            columns.get(replace.colorKey).segmentCount -= 1;
                            columns.get(conflictColor).segmentCount += 1;

                            replace.colorKey = conflictColor;
                        }
                    }
                }
            }
            // If event ends past the last segment, add segments for the rest
            // of the event.
            if (newSegmentEnd > lastSegment.endMinute)
            {
                // Using lastSegment's end as the clip start means the new segments start no
                // earlier than that minute.
                addEventSegments(segments, eventBounds, columns, firstGJDay,
                        lastSegment.endMinute, minEventLength);
            }
        }

        // Fill Column draw data
        fillRenderData(segments, firstGJDay, columns, top, bottom, dayXs);
        return columns;
    }

    /**
     * Day indices are clamped to 0..numDays-1. A color of 0 counts as unset, so the first nonzero
     * color for a day is kept.
     */
    private static void markConflictDay(Event event,
            HashMap<Integer, LayoutColumn> columns, int firstGJDay,
            int numDays)
    {
        final LayoutColumn col = getOrCreateColumn(columns, conflictColor);
        if (col.colors == null)
        {
            col.colors = new int[numDays];
        }
        final int lastDayIndex = Math.min(event.endDay - firstGJDay, numDays - 1);
        final int firstDayIndex = Math.max(event.startDay - firstGJDay, 0);
        for (int d = firstDayIndex; d <= lastDayIndex; d += 1)
        {
            // Don't overwrite any old color data, we only need one color a day
            // for conflict days
            if (col.colors[d] == 0)
            {
                col.colors[d] = event.color;
            }
        }
    }

    // Render the columns into points and colors for drawing
    private static void fillRenderData(final LinkedList<EventSegment> evSegments,
            final int firstDay, HashMap<Integer, LayoutColumn> columns,
            int top, int bottom,
            int[] dayXs)
    {
        // Allocate the data arrays
        final Iterator<LayoutColumn> colIter = columns.values().iterator();
        while (colIter.hasNext())
        {
            final LayoutColumn col = colIter.next();
            // Total points we need
            if (col.segmentCount <= 0 && col.colors == null)
            {
                // Drops columns with neither segments nor day colors, including an unused
                // conflicts column.
                colIter.remove();
                continue;
            }

            // Four floats per segment: x and y of the start, then x and y of the end.
            col.lines = new float[col.segmentCount * 4];
            col.cursor = 0;
        }

        for (final EventSegment segment : evSegments)
        {
            final LayoutColumn col = columns.get(segment.colorKey);

            final int day = segment.day - firstDay;
            // Minutes return to time of day; the day index comes from segment.day.
            final int endMinute = segment.endMinute % 1440;
            final int startMinute = segment.startMinute % 1440;
            // Create a vertical line at the column X coordinate.
            final int timeboxHeight = bottom - top;
            // For a 96 px timebox, the work day gets 72 px and the bands before and after get 12
            // px each.
            final int workDayHeight = timeboxHeight * 3 / 4;
            final int preAfterHeight = (timeboxHeight - workDayHeight) / 2;
            final int xPos = dayXs[day];
            final int ystart =
                minuteToPosition(startMinute, workDayHeight, preAfterHeight) +
                top;
            final int yend =
                minuteToPosition(endMinute, workDayHeight, preAfterHeight) + top;

            col.lines[col.cursor++] = xPos;
            col.lines[col.cursor++] = ystart;

            col.lines[col.cursor++] = xPos;
            col.lines[col.cursor++] = yend;
        }
    }

    /**
     * Minutes map piecewise onto three bands. For example, minute 780 with work start 360, 840
     * work minutes, 72 px and 12 px gives 420 * 72 / 840 + 12 = 48.
     */
    private static int minuteToPosition(final int minute, int workDayHeight, int preAfterHeight)
    {
        if (minute < workStartMinutes)
        {
            // height = 1/8 of timebox
            return minute * preAfterHeight / workStartMinutes;
        }
        else if (minute < workEndMinutes)
        {
            // height = 3/4 of timebox
            return ((minute - workStartMinutes) * workDayHeight /
                workMinutes) + preAfterHeight;
        }
        else
        {
            // height = 1/8 of timebox
            return preAfterHeight + workDayHeight + ((minute - workEndMinutes) *
                preAfterHeight /
                EventLayout.afterWorkMinutes);
        }
    }

    // Bump up an event to the minimum rendered size
    private static void addEventSegments(final LinkedList<EventSegment> evSegments,
            final Event event, HashMap<Integer, LayoutColumn> columns,
            int firstGJDay, int clipStartMinute, int minEventLength)
    {
        if (event.startDay > event.endDay)
        {
            new StringBuilder(
                    "Event starts after it ends: ").append(event);
        }

        final Event tempEv;
        // Multi-day events are split into one segment per day on a copy, so event itself is
        // unchanged. The first day keeps its start and clip and runs to 1439. Middle days run 0 to
        // 1439 with no clip, and the last day keeps the original end.
        if (event.startDay != event.endDay)
        {
            tempEv = new Event();
            tempEv.color = event.color;
            tempEv.startDay = event.startDay;
            tempEv.startTime = event.startTime;
            tempEv.endDay = tempEv.startDay;
            tempEv.endTime = (24 * 60) - 1;

            while (tempEv.startDay != event.endDay)
            {
                addEventSegments(evSegments, tempEv, columns, firstGJDay,
                        clipStartMinute, minEventLength);
                tempEv.startDay += 1;
                tempEv.endDay = tempEv.startDay;
                tempEv.startTime = 0;
                clipStartMinute = 0;
            }
            tempEv.endTime = event.endTime;
        }
        else
        {
            tempEv = event;
        }

        final EventSegment segment = new EventSegment();

        // Add whole day offset to all event times
        final int eventDayOffset = 1440 * (tempEv.startDay - firstGJDay);
        final int lastDayMinute = eventDayOffset + (1440 - 1);

        // The start is never before clipStartMinute. The end is at least minEventLength later, but
        // never past the segment's own day.
        segment.startMinute = Math.max(tempEv.startTime + eventDayOffset,
                                       clipStartMinute);
        final int bottomMinute =
            Math.min(segment.startMinute + minEventLength, lastDayMinute);
        segment.endMinute =
                Math.max(tempEv.endTime + eventDayOffset, bottomMinute);
        // Clip end of event to end of last day
        if (segment.endMinute > lastDayMinute)
        {
            segment.endMinute = lastDayMinute;
        }

        segment.colorKey = tempEv.color;
        segment.day = tempEv.startDay;

        evSegments.add(segment);
        // Every added segment must raise its column's count; fillRenderData sizes lines from it.
        getOrCreateColumn(columns, segment.colorKey).segmentCount += 1;
    }

    private static LayoutColumn getOrCreateColumn(
            HashMap<Integer, LayoutColumn> columns, int colorKey)
    {
        // Columns are keyed by color; a new column starts with no segments.
        LayoutColumn column = columns.get(colorKey);
        if (column == null)
        {
            column = new LayoutColumn();
            column.key = colorKey;
            column.segmentCount = 0;
            columns.put(column.key, column);
        }
        return column;
    }
}
