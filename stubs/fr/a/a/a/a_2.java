package fr.a.a.a;

import android.content.Context;

/**
 * Stand-in for the chart library's chart factory (obfuscated as fr.a.a.a.a_2): builds the view of
 * a time chart.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * A chart view drawing the series of dataset with renderer, dates labelled with dateFormat
     * (a SimpleDateFormat pattern).
     */
    public static b.a.GraphicalView a(Context context, b.a.b.XYMultipleSeriesDataset dataset, b.a.c.XYMultipleSeriesRenderer renderer, String dateFormat) {
        return new b.a.GraphicalView(context, dataset, renderer, dateFormat);
    }
}
