/*
 * Fills the stats fragment's three time series from its header on a background thread, then
 * replaces its chart views on the main thread. It depends on onHeaderChanged having created the
 * series and renderers before execute, and it writes the new data sets back into the fragment's
 * fields. If duration points exist, only the duration chart is added; otherwise the one-rep-max
 * and volume charts are.
 */
package com.dralerex.android.ui.fragments;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.ui.views.CountWeightPair;
import com.dralerex.android.ui.views.ExerciseDetails;
import com.dralerex.android.ui.views.ProgressPoint;
import com.dralerex.android.ui.views.RatioPoint;

import java.util.Date;

/**
 * Task used to asynchronously load stats info for an exercise instance.
 */
final class ExerciseStatsLoadTask extends AsyncTask {

	/**
	 * Fragment whose fields are read and written by both stages of the task.
	 */
	final ExerciseStatsFragment fragment;

	ExerciseStatsLoadTask(ExerciseStatsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Reads the fragment's fields on a background thread, relying on onHeaderChanged having
		// created the series first. Each data set is replaced whole, holding this load's series
		// alone, so a reload draws no stale series.
		ExerciseDetails header = fragment.header;
		if (header != null) {

			for (ProgressPoint progressPoint : header.progressPoints) {
				// Each point's x value is the Date that DateHelper.toCalendar gives for its
				// position; the y value is plotted as is.
				Date xVal = DateHelper.toCalendar(progressPoint.position).getTime();
				double yVal = progressPoint.progress;
				fragment.ormSeries.add(xVal, yVal);
			}
			b.a.b.XYMultipleSeriesDataset ormData = new b.a.b.XYMultipleSeriesDataset();
			ormData.addSeries(fragment.ormSeries);
			fragment.ormData = ormData;

			for (RatioPoint setPoint : header.setPoints) {
				Date xVal = DateHelper.toCalendar(setPoint.index).getTime();
				double yVal = setPoint.ratio;
				fragment.volumeSeries.add(xVal, (yVal));
			}
			b.a.b.XYMultipleSeriesDataset volumeData = new b.a.b.XYMultipleSeriesDataset();
			volumeData.addSeries(fragment.volumeSeries);
			fragment.volumeData = volumeData;

			for (CountWeightPair dataPoint : header.dataPoints) {
				Date xVal = DateHelper.toCalendar(dataPoint.count).getTime();
				double yVal = dataPoint.weight;
				// Points with zero or negative weight are dropped and the rest divided by 1000, so
				// a weight of 4500 is plotted as 4.5.
				if (yVal > 0) {
					fragment.durationSeries.add(xVal, (yVal/1000));
				}
			}
			b.a.b.XYMultipleSeriesDataset durationData = new b.a.b.XYMultipleSeriesDataset();
			durationData.addSeries(fragment.durationSeries);
			fragment.durationData = durationData;
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		FragmentActivity activity = fragment.getActivity();
		// Skips all view work when the fragment has no activity or no parent fragment by the time
		// the load finishes.
		if (activity != null && fragment.getParentFragment() != null) {
			fragment.contentLayout3.removeProgress();

			// Full width, with the height taken from graph_height and truncated to whole pixels,
			// plus a height_medium top margin; the same params and animation are reused for every
			// chart added below.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) fragment.graphHeight);
			layoutParams.topMargin = fragment.getResources().getDimensionPixelSize(R.dimen.height_medium);

			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_alpha);

			// Old chart views are removed first so a repeated load does not stack charts in the
			// containers.
			fragment.durationChartContainer.removeView(fragment.durationChart);
			fragment.ormChartContainer.removeView(fragment.ormChart);
			fragment.volumeChartContainer.removeView(fragment.volumeChart);

			// Only the duration chart is shown when duration data exists.
			if (fragment.durationData.getSeries()[0].getItemCount() > 0) {
				// The early return leaves the one-rep-max and volume containers without charts.
				fragment.durationChart = fr.a.a.a.ChartFactory.getTimeChartView(activity, fragment.durationData, fragment.durationRenderer, "MMM d");
				fragment.durationChartContainer.setVisibility(View.VISIBLE);
				fragment.durationChartContainer.addView(fragment.durationChart, layoutParams);
				fragment.durationChartContainer.startAnimation(animation);
				return;
			}

			// With no duration points, both remaining charts are built with the same "MMM d" date
			// format.
			fragment.ormChart = fr.a.a.a.ChartFactory.getTimeChartView(activity, fragment.ormData, fragment.ormRenderer, "MMM d");
			fragment.ormChartContainer.setVisibility(View.VISIBLE);
			fragment.ormChartContainer.addView(fragment.ormChart, layoutParams);
			fragment.ormChartContainer.startAnimation(animation);

			fragment.volumeChart = fr.a.a.a.ChartFactory.getTimeChartView(activity, fragment.volumeData, fragment.volumeRenderer, "MMM d");
			fragment.volumeChartContainer.setVisibility(View.VISIBLE);
			fragment.volumeChartContainer.addView(fragment.volumeChart, layoutParams);
			fragment.volumeChartContainer.startAnimation(animation);
		}
	}
}
