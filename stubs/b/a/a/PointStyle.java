package b.a.a;

/**
 * Stand-in for the chart library's (AChartEngine's) PointStyle: how the points of a line series
 * are marked.
 */
public enum PointStyle {
    /** A round dot at each point. */
    CIRCLE
}
