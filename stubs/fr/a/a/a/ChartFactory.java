package fr.a.a.a;

import android.content.Context;

/**
 * Stand-in for the chart library's (AChartEngine's) ChartFactory: builds the view of a time chart.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /**
     * A chart view drawing the series of dataset with renderer, dates labelled with dateFormat
     * (a SimpleDateFormat pattern).
     */
    public static b.a.GraphicalView getTimeChartView(Context context, b.a.b.XYMultipleSeriesDataset dataset, b.a.c.XYMultipleSeriesRenderer renderer, String dateFormat) {
        return new b.a.GraphicalView(context, dataset, renderer, dateFormat);
    }
}
