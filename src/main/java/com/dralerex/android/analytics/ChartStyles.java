/*
 * Helps draw analytics charts: finds the best one-rep-max estimate among a list of sets, and
 * writes colours, sizes, label layout and interaction flags straight into renderer objects passed
 * in. Resource values are read fresh on each call.
 */
package com.dralerex.android.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.dralerex.android.R;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.List;

public final class ChartStyles {

	public static float getBestOneRepMax(Context context, List<WorkoutInstanceExerciseSet> sets) {
		// Starts at 0, so an empty list yields 0 and only positive estimates can win; e.g.
		// estimates 80, 95 and 90 give 95.
		float best = 0;

		for (WorkoutInstanceExerciseSet set : sets) {
			final float estimate = set.calculateOneRepMax(context);

			if (estimate > best) {
				best = estimate;
			}
		}

		return best;
	}

	public static void styleLineSet(Context context, b.a.c.XYSeriesRenderer lineSet) {
		Resources resources = context.getResources();

		// getDimension returns a float in pixels, unlike the truncated int offsets used for the
		// chart margins.
		float lineWidth = resources.getDimension(R.dimen.chart_line_width);
		int gymWhite = resources.getColor(R.color.gym_white);

		lineSet.lineWidth = lineWidth;
		lineSet.color = gymWhite;
		lineSet.fillPoints = true;
		lineSet.pointStyle = b.a.a.PointStyle.CIRCLE;
		lineSet.pointSize = resources.getDimension(R.dimen.padding_tiny);
	}

	public static void styleChart(Context context, b.a.c.XYMultipleSeriesRenderer chart) {
		Resources resources = context.getResources();

		// Alpha 0 makes the background and margins fully transparent whatever the RGB parts are.
		int backgroundColor = Color.argb(0, 1, 1, 1);
		int paddingLarge = resources.getDimensionPixelOffset(R.dimen.padding_large);
		int cardKeyline = resources.getDimensionPixelOffset(R.dimen.card_keyline);
		int gymWhiteAlpha = resources.getColor(R.color.gym_white_alpha);
		int gymWhite = resources.getColor(R.color.gym_white);
		int paddingTiny = resources.getDimensionPixelOffset(R.dimen.padding_tiny);
		float textSmall = resources.getDimension(R.dimen.text_small);

		chart.applyBackgroundColor = true;
		chart.backgroundColor = backgroundColor;
		chart.marginsColor = backgroundColor;
		chart.gridColors[0] = gymWhiteAlpha;
		chart.axesColor = gymWhiteAlpha;
		chart.labelsColor = gymWhiteAlpha;
		chart.labelsTextSize = textSmall;
		chart.margins = new int[]{paddingLarge, cardKeyline, paddingLarge, paddingLarge};
		chart.showGridX = true;
		chart.showGridY = true;
		chart.xLabels = 3;
		chart.yLabelsColor[0] = gymWhite;
		chart.xLabelsColor = gymWhite;
		chart.xLabelsAlign = Paint.Align.LEFT;
		chart.yLabelsAlign[0] = Paint.Align.RIGHT;
		// X labels sit six tiny paddings away; with a padding_tiny of 4 px that is 24 px, while
		// the Y labels get 4 px and a vertical padding of -4 px.
		chart.xLabelsPadding = paddingTiny*6;
		chart.yLabelsPadding = paddingTiny;
		chart.yLabelsVerticalPadding = -paddingTiny;
		chart.antialiasing = true;

		// Legend, axes, panning, zooming and zoom buttons are all switched off, leaving a static
		// chart.
		chart.showLegend = false;
		chart.showAxes = false;
		chart.panXEnabled = false;
		chart.panYEnabled = false;
		chart.zoomXEnabled = false;
		chart.zoomYEnabled = false;
		chart.zoomButtonsVisible = false;
	}

}
