/*
 * Draws every series in the data set as straight lines with optional circle marks, over a grid
 * with date labels along x and five numeric labels along y, scaling both axes to the range of all
 * points. Unlike AChartEngine's GraphicalView, this stub takes the data set, renderer and date
 * format directly, draws no legend, and handles no touch, so panning, zooming and zoom buttons
 * never happen whatever the renderer's flags say.
 */
package b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the chart library's (AChartEngine's) GraphicalView, the chart view: draws the time
 * series of a data set plainly, as lines over a date axis, with the look the renderer gives.
 * {@link #repaint()} redraws it after the series changed.
 */
public class GraphicalView extends View {

    private static final int Y_LABELS = 5;

    private final b.a.b.XYMultipleSeriesDataset dataset;
    private final b.a.c.XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat dateFormat;
    private final Paint paint = new Paint();
    private final RectF plot = new RectF();

    public GraphicalView(Context context, b.a.b.XYMultipleSeriesDataset dataset, b.a.c.XYMultipleSeriesRenderer renderer, String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = new SimpleDateFormat(dateFormat != null ? dateFormat : "MMM d", Locale.getDefault());
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        b.a.c.XYMultipleSeriesRenderer r = renderer;
        paint.reset();
        paint.setAntiAlias(r.antialiasing);

        int width = getWidth();
        int height = getHeight();
        if (r.applyBackgroundColor) {
            canvas.drawColor(r.marginsColor);
        }
        int[] margins = r.margins != null && r.margins.length >= 4 ? r.margins : new int[]{0, 0, 0, 0};
        plot.set(margins[1], margins[0], width - margins[3], height - margins[2]);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        if (r.applyBackgroundColor) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.backgroundColor);
            canvas.drawRect(plot, paint);
        }

        // Value ranges over every series.
        b.a.b.TimeSeries[] series = dataset.getSeries();
        long minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (b.a.b.TimeSeries s : series) {
            for (int k = 0; k < s.getItemCount(); k++) {
                minX = Math.min(minX, s.getX(k));
                maxX = Math.max(maxX, s.getX(k));
                minY = Math.min(minY, s.getY(k));
                maxY = Math.max(maxY, s.getY(k));
            }
        }
        if (minX > maxX) {
            return;
        }
        if (minX == maxX) {
            minX -= 86400000L;
            maxX += 86400000L;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }

        paint.setTextSize(r.labelsTextSize);
        drawGridAndLabels(canvas, r, minX, maxX, minY, maxY);

        if (r.showAxes) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(r.axesColor);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }

        b.a.c.XYSeriesRenderer[] renderers = r.getSeriesRenderers();
        for (int n = 0; n < series.length; n++) {
            b.a.c.XYSeriesRenderer sr = n < renderers.length ? renderers[n] : new b.a.c.XYSeriesRenderer();
            drawSeries(canvas, series[n], sr, minX, maxX, minY, maxY);
        }
    }

    private void drawGridAndLabels(Canvas canvas, b.a.c.XYMultipleSeriesRenderer r, long minX, long maxX, double minY, double maxY) {
        int xLabels = Math.max(r.xLabels, 2);
        int gridColor = r.gridColors != null && r.gridColors.length > 0 ? r.gridColors[0] : r.axesColor;
        NumberFormat yFormat = r.yLabelFormat != null && r.yLabelFormat.length > 0 ? r.yLabelFormat[0] : null;

        for (int k = 0; k < xLabels; k++) {
            float px = plot.left + plot.width() * k / (xLabels - 1);
            if (r.showGridX) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(gridColor);
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            long time = minX + (maxX - minX) * k / (xLabels - 1);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.xLabelsColor);
            paint.setTextAlign(r.xLabelsAlign != null ? r.xLabelsAlign : Paint.Align.CENTER);
            canvas.drawText(dateFormat.format(new Date(time)), px, plot.bottom + r.xLabelsPadding + r.labelsTextSize, paint);
        }

        for (int k = 0; k < Y_LABELS; k++) {
            float py = plot.bottom - plot.height() * k / (Y_LABELS - 1);
            if (r.showGridY) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(gridColor);
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            double value = minY + (maxY - minY) * k / (Y_LABELS - 1);
            String text = yFormat != null ? yFormat.format(value) : plain(value);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.yLabelsColor != null && r.yLabelsColor.length > 0 ? r.yLabelsColor[0] : r.labelsColor);
            Paint.Align align = r.yLabelsAlign != null && r.yLabelsAlign.length > 0 && r.yLabelsAlign[0] != null ? r.yLabelsAlign[0] : Paint.Align.RIGHT;
            paint.setTextAlign(align);
            float tx = align == Paint.Align.LEFT ? plot.left + r.yLabelsPadding : plot.left - r.yLabelsPadding;
            canvas.drawText(text, tx, py - r.yLabelsVerticalPadding, paint);
        }
    }

    private void drawSeries(Canvas canvas, b.a.b.TimeSeries s, b.a.c.XYSeriesRenderer sr, long minX, long maxX, double minY, double maxY) {
        int count = s.getItemCount();
        float prevX = 0, prevY = 0;
        paint.setColor(sr.color);
        for (int k = 0; k < count; k++) {
            float px = plot.left + (float) ((s.getX(k) - minX) * (double) plot.width() / (maxX - minX));
            float py = plot.bottom - (float) ((s.getY(k) - minY) * plot.height() / (maxY - minY));
            if (k > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(sr.lineWidth);
                canvas.drawLine(prevX, prevY, px, py, paint);
            }
            if (sr.pointStyle == b.a.a.PointStyle.CIRCLE) {
                paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                canvas.drawCircle(px, py, sr.pointSize, paint);
            }
            prevX = px;
            prevY = py;
        }
    }

    private static String plain(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
