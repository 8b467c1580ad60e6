package com.dralerex.android.ui.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dralerex.android.R;
import com.dralerex.android.analytics.ChartStyles;
import com.dralerex.android.ui.widget.ExerciseSubLinearLayout;

import java.text.DecimalFormat;

/**
 * A fragment containing statistics about a particular exercise.
 */
public final class ExerciseStatsFragment extends ExerciseBaseFragment {

	/**
	 * Static constructor that creates a new exercise stats fragment
	 * initialized from the provided arguments.
	 *
	 * @param exerciseId exercise id argument to use.
	 * @param workoutId workout id argument to use.
	 * @param workoutInstanceId workout instance id argument to use.
	 * @param position position argument to use.
	 * @return the new exercise stats fragment.
	 */
	public static ExerciseStatsFragment newInstanceForExercise(
			final int exerciseId,
			final int workoutId,
			final int workoutInstanceId,
			final int position) {

		final ExerciseStatsFragment result = new ExerciseStatsFragment();
		result.putArguments(exerciseId, workoutId, workoutInstanceId, position);
		return result;
	}

	/**
	 * Set by ExerciseStatsLoadTask after loading. Each load sets either the duration chart alone,
	 * or the one-rep-max and volume charts.
	 */
	b.a.GraphicalView ormChart, volumeChart, durationChart;

	@Override
	public final String createIntentFilter() {
		return "Exercise Stats";
	}

	@Override
	protected final ExerciseSubLinearLayout createContentLayout(
			LayoutInflater inflater,
			ViewGroup parent) {
		ExerciseSubLinearLayout result =
				(ExerciseSubLinearLayout) inflater.inflate(
						R.layout.fragment_exercise_stats,
						parent,
						false);
		return result;
	}

	@Override
	public void attachContent(ViewGroup content) {
		contentLayout3 = (ExerciseSubLinearLayout) content.findViewById(R.id.content);
		ormChartContainer = (ViewGroup) content.findViewById(R.id.chart_orm);
		volumeChartContainer = (ViewGroup) content.findViewById(R.id.chart_volume);
		durationChartContainer = (ViewGroup) content.findViewById(R.id.chart_duration);
		// A pixel value. The load task truncates it to int for the chart height.
		graphHeight = getResources().getDimension(R.dimen.graph_height);
	}

	ViewGroup ormChartContainer, volumeChartContainer, durationChartContainer;

	ExerciseSubLinearLayout contentLayout3;

	private b.a.c.XYSeriesRenderer ormFormatter, volumeFormatter, durationFormatter;

	b.a.b.TimeSeries ormSeries;

	/**
	 * Empty until the first load. Each load task replaces them on a background thread with data
	 * sets holding that load's series, so a chart still being added keeps a full data set.
	 */
	b.a.b.XYMultipleSeriesDataset ormData = new b.a.b.XYMultipleSeriesDataset();

	b.a.c.XYMultipleSeriesRenderer ormRenderer = new b.a.c.XYMultipleSeriesRenderer();

	b.a.b.TimeSeries volumeSeries;

	b.a.b.XYMultipleSeriesDataset volumeData = new b.a.b.XYMultipleSeriesDataset();

	b.a.c.XYMultipleSeriesRenderer volumeRenderer = new b.a.c.XYMultipleSeriesRenderer();

	b.a.b.TimeSeries durationSeries;

	b.a.b.XYMultipleSeriesDataset durationData = new b.a.b.XYMultipleSeriesDataset();

	b.a.c.XYMultipleSeriesRenderer durationRenderer = new b.a.c.XYMultipleSeriesRenderer();

	float graphHeight;

	@Override
	protected final void onHeaderChanged() {
		// Nothing is shown until both the header and its exercise are present.
		if (header != null && header.exercise != null) {

			// The empty message appears only when both progress and data points are empty;
			// setPoints is not checked.
			if (header.progressPoints.isEmpty() && header.dataPoints.isEmpty()) {
				contentLayout3.showMessage(getText(R.string.empty_exercise_details_analytics));
			} else {

				FragmentActivity activity = getActivity();
				// Series and formatters must exist before the task starts, because doInBackground
				// fills these series.
				ormSeries = new b.a.b.TimeSeries(getString(R.string.one_rep_max_abbrv));
				ormFormatter = new b.a.c.XYSeriesRenderer();
				ormRenderer = new b.a.c.XYMultipleSeriesRenderer();
				ormRenderer.addSeriesRenderer(ormFormatter);
				ChartStyles.styleLineSet(activity, ormFormatter);
				ChartStyles.styleChart(activity, ormRenderer);

				volumeSeries = new b.a.b.TimeSeries(getString(R.string.volume));
				volumeFormatter = new b.a.c.XYSeriesRenderer();
				volumeRenderer = new b.a.c.XYMultipleSeriesRenderer();
				volumeRenderer.addSeriesRenderer(volumeFormatter);
				ChartStyles.styleLineSet(activity, volumeFormatter);
				ChartStyles.styleChart(activity, volumeRenderer);

				durationSeries = new b.a.b.TimeSeries(getString(R.string.set_duration));
				durationFormatter = new b.a.c.XYSeriesRenderer();
				durationRenderer = new b.a.c.XYMultipleSeriesRenderer();
				durationRenderer.addSeriesRenderer(durationFormatter);
				ChartStyles.styleLineSet(activity, durationFormatter);
				ChartStyles.styleChart(activity, durationRenderer);
				// Duration values show at most one decimal. For example, 12.345 shows as "12.3"
				// and 2.0 as "2".
				durationRenderer.yLabelFormat[0] = new DecimalFormat("####0.#");

				// Filling the series happens off the main thread; the charts are added in
				// onPostExecute.
				new ExerciseStatsLoadTask(this)
						.execute();
			}
		}
	}
}
