package b.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's data set of several series (obfuscated as b.a.b.d). Series are
 * drawn in the order they were added, each with the renderer at the same index.
 */
public class d {

    private final List<c_2> series = new ArrayList<c_2>();

    /** Adds a series. */
    public synchronized void a(c_2 s) {
        series.add(s);
    }

    /** All series, in the order added. */
    public synchronized c_2[] b() {
        return series.toArray(new c_2[series.size()]);
    }
}
