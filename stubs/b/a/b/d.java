package b.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's data set of several series (obfuscated as b.a.b.d). Series are
 * drawn in the order they were added, each with the renderer at the same index.
 */
public class d {

    private final List<TimeSeries> series = new ArrayList<TimeSeries>();

    /** Adds a series. */
    public synchronized void a(TimeSeries s) {
        series.add(s);
    }

    /** All series, in the order added. */
    public synchronized TimeSeries[] b() {
        return series.toArray(new TimeSeries[series.size()]);
    }
}
