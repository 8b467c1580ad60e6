package b.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's (AChartEngine's) XYMultipleSeriesDataset, the data set of
 * several series. Series are drawn in the order they were added, each with the renderer at the
 * same index.
 */
public class XYMultipleSeriesDataset {

    private final List<TimeSeries> series = new ArrayList<TimeSeries>();

    /** Adds a series. */
    public synchronized void addSeries(TimeSeries s) {
        series.add(s);
    }

    /** All series, in the order added. */
    public synchronized TimeSeries[] getSeries() {
        return series.toArray(new TimeSeries[series.size()]);
    }
}
