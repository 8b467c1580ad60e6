package com.dralerex.android.analytics;

public final class LayoutColumn
{

    public int key;
    /**
     * Four floats per segment, filled through cursor.
     */
    public float[] lines;
    /**
     * Color to render for each day, some events may have a single color for
     * each day, for instance, conflict events.
     */
    public int[] colors;

    /*
     * Internal fields used while filling the column's draw data.
     */

    int segmentCount;
    int cursor;

}
