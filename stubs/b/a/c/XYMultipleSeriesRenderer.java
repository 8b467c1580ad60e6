package b.a.c;

import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's (AChartEngine's) XYMultipleSeriesRenderer, the renderer of a
 * whole chart: one series renderer per series, plus the look of the chart. The app writes its
 * fields; the meaning of each is inferred from the value the app gives it.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    /** Whether backgroundColor is painted. */
    public boolean applyBackgroundColor;
    /** Background colour. */
    public int backgroundColor;
    /** Colour of the margins around the plot area. */
    public int marginsColor;
    /** Grid colour, per scale. */
    public int[] gridColors = {0x33000000};
    /** Axis colour. */
    public int axesColor = 0xFF888888;
    /** Default label colour. */
    public int labelsColor = 0xFF888888;
    /** Label text size, in pixels. */
    public float labelsTextSize = 20f;
    /** Margins around the plot area: top, left, bottom, right, in pixels. */
    public int[] margins = {20, 30, 10, 20};
    /** Whether grid lines are drawn at the x labels. */
    public boolean showGridX;
    /** Whether grid lines are drawn at the y labels. */
    public boolean showGridY;
    /** Number of x labels. */
    public int xLabels = 5;
    /** Y label colour, per scale. */
    public int[] yLabelsColor = {0xFF888888};
    /** X label colour. */
    public int xLabelsColor = 0xFF888888;
    /** Alignment of the x labels. */
    public Paint.Align xLabelsAlign = Paint.Align.CENTER;
    /** Alignment of the y labels, per scale. */
    public Paint.Align[] yLabelsAlign = {Paint.Align.CENTER};
    /** Gap between the plot area and the x labels, in pixels. */
    public float xLabelsPadding;
    /** Gap between the plot area and the y labels, in pixels. */
    public float yLabelsPadding;
    /** Vertical shift of the y labels, in pixels. */
    public float yLabelsVerticalPadding;
    /** Anti-aliased drawing. */
    public boolean antialiasing = true;
    /** Whether a legend is shown (this stand-in draws none). */
    public boolean showLegend;
    /** Whether the axes are drawn. */
    public boolean showAxes = true;
    /** Panning along x and y, zooming along x and y (this stand-in does neither). */
    public boolean panXEnabled, panYEnabled, zoomXEnabled, zoomYEnabled;
    /** Whether zoom buttons are shown (this stand-in shows none). */
    public boolean zoomButtonsVisible;
    /** Number format of the y labels, per scale; null gives plain numbers. */
    public NumberFormat[] yLabelFormat = new NumberFormat[1];

    /** Adds the renderer for the next series. */
    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** The series renderers, in the order added. */
    public XYSeriesRenderer[] getSeriesRenderers() {
        return renderers.toArray(new XYSeriesRenderer[renderers.size()]);
    }
}
