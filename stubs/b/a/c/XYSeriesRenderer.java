package b.a.c;

/**
 * Stand-in for the chart library's (AChartEngine's) XYSeriesRenderer, the renderer of one line
 * series. The app writes its fields.
 */
public class XYSeriesRenderer {

    /** Line and point colour. */
    public int color = 0xFF3F51B5;
    /** Whether point marks are filled rather than outlined. */
    public boolean fillPoints;
    /** How points are marked; null draws no marks. */
    public b.a.a.PointStyle pointStyle;
    /** Size (radius) of the point marks, in pixels. */
    public float pointSize = 3f;
    /** Line width, in pixels. */
    public float lineWidth = 1f;
}
