package b.a.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the chart library's (AChartEngine's) TimeSeries: a list of (date, value) points,
 * kept in the order they were added. It may be filled on a worker thread and drawn on the main
 * thread, so access is synchronized.
 */
public class TimeSeries {

    private final List<Long> xs = new ArrayList<Long>();
    private final List<Double> ys = new ArrayList<Double>();

    public TimeSeries(String title) {
    }

    /** Adds a point at date x with value y. */
    public synchronized void add(Date x, double y) {
        xs.add(x.getTime());
        ys.add(y);
    }

    /** Removes all points. */
    public synchronized void clear() {
        xs.clear();
        ys.clear();
    }

    /** The number of points. */
    public synchronized int getItemCount() {
        return xs.size();
    }

    /** The time in milliseconds of point index. */
    public synchronized long getX(int index) {
        return xs.get(index);
    }

    /** The value of point index. */
    public synchronized double getY(int index) {
        return ys.get(index);
    }
}
