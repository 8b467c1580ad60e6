package b.a.c;

import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's renderer of a whole chart (obfuscated as b.a.c.d): one series
 * renderer per series, plus the look of the chart. The field names are the ones the app writes;
 * the meaning of each is inferred from the value the app gives it.
 */
public class d {

    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    /** Whether the background colour f is painted. */
    public boolean g;
    /** Background colour. */
    public int f;
    /** Colour of the margins around the plot area. */
    public int U;
    /** Grid colour, per scale. */
    public int[] ab = {0x33000000};
    /** Axis colour. */
    public int j = 0xFF888888;
    /** Default label colour. */
    public int i = 0xFF888888;
    /** Label text size, in pixels. */
    public float n = 20f;
    /** Margins around the plot area: top, left, bottom, right, in pixels. */
    public int[] x = {20, 30, 10, 20};
    /** Whether grid lines are drawn at the x labels. */
    public boolean t;
    /** Whether grid lines are drawn at the y labels. */
    public boolean u;
    /** Number of x labels. */
    public int N = 5;
    /** Y label colour, per scale. */
    public int[] ak = {0xFF888888};
    /** X label colour. */
    public int aj = 0xFF888888;
    /** Alignment of the x labels. */
    public Paint.Align ad = Paint.Align.CENTER;
    /** Alignment of the y labels, per scale. */
    public Paint.Align[] ae = {Paint.Align.CENTER};
    /** Gap between the plot area and the x labels, in pixels. */
    public float ag;
    /** Gap between the plot area and the y labels, in pixels. */
    public float af;
    /** Vertical shift of the y labels, in pixels. */
    public float ah;
    /** Anti-aliased drawing. */
    public boolean r = true;
    /** Whether a legend is shown (this stand-in draws none). */
    public boolean s;
    /** Whether the axes are drawn. */
    public boolean h = true;
    /** Panning along x and y, zooming along x and y (this stand-in does neither). */
    public boolean Q, R, S, T;
    /** Whether zoom buttons are shown (this stand-in shows none). */
    public boolean o;
    /** Number format of the y labels, per scale; null gives plain numbers. */
    public NumberFormat[] an = new NumberFormat[1];

    /** Adds the renderer for the next series. */
    public void a(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** The series renderers, in the order added. */
    public XYSeriesRenderer[] getSeriesRenderers() {
        return renderers.toArray(new XYSeriesRenderer[renderers.size()]);
    }
}
