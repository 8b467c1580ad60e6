/*
 * Shows the summary of one finished workout instance: name, date, exercise count, total volume,
 * duration, reps and sets, anatomy charts and a per-muscle breakdown, plus two share actions.
 * newInstance stores the instance id in the arguments. onActivityCreated reads it, binds the views
 * and starts loader 0. onLoadFinished keeps the payload and runs OverviewPopulateTask, which
 * writes into the package-private view fields. formatVolume and buildLogText read payload, and the
 * task calls them too, so they rely on a finished load.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.ui.views.AnatomyChartView;
import com.dralerex.android.analytics.WeightUnits;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public final class PerformanceOverviewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<OverviewPayload>, View.OnClickListener {

    /**
     * Set only in onLoadFinished, and read by the populate task and the share handlers.
     */
    OverviewPayload payload;
    /**
     * Filled by the populate task, or lazily on the first share log click if the task has not set
     * it yet.
     */
    String shareText;

    private static final String KEY_WORKOUT_INSTANCE_ID = "workoutInstanceId";
    private int workoutInstanceId;

    TextView titleView;
    TextView subtitleView;

    private View shareLogView;
    private View shareSummaryView;

    TextView exercisesCountView;
    TextView volumeView;
    TextView volumeDescView;
    TextView durationView;

    TextView repsView;
    TextView setsView;

    private View muscleContainer;
    AnatomyChartView frontChart;
    AnatomyChartView rearChart;

    TextView muscleSubtitleView;
    private ImageButton infoButton;
    ViewGroup breakdownContainer;


    @Override
    public void onLoadFinished(final Loader<OverviewPayload> loader, final OverviewPayload overviewPayload) {
        // A null result, or one whose instance was not found, is ignored, and the views keep what
        // they showed before.
        if (overviewPayload != null && overviewPayload.workoutInstance != null) {
            this.payload = overviewPayload;
            new OverviewPopulateTask(this).execute();
        }
    }

    public static PerformanceOverviewFragment newInstance(final int workoutInstanceId) {
        final PerformanceOverviewFragment fragment = new PerformanceOverviewFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_WORKOUT_INSTANCE_ID, workoutInstanceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance_overview, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before initLoader so onCreateLoader can pass it to the loader.
        this.workoutInstanceId = getArguments().getInt(KEY_WORKOUT_INSTANCE_ID);

        final View rootView = getView();

        titleView = (TextView) rootView.findViewById(R.id.card_workout_details_title);
        subtitleView = (TextView) rootView.findViewById(R.id.card_workout_details_subtitle);

        shareLogView = rootView.findViewById(R.id.card_workout_details_share_log);
        shareLogView.setOnClickListener(this);

        shareSummaryView = rootView.findViewById(R.id.card_workout_details_share_summary);
        shareSummaryView.setOnClickListener(this);

        exercisesCountView = (TextView) rootView.findViewById(R.id.card_exercises_num);
        volumeView = (TextView) rootView.findViewById(R.id.card_volume_num);
        volumeDescView = (TextView) rootView.findViewById(R.id.card_volume_desc);
        durationView = (TextView) rootView.findViewById(R.id.card_duration_num);

        repsView = (TextView) rootView.findViewById(R.id.card_reps_sets_reps_num);
        setsView = (TextView) rootView.findViewById(R.id.card_reps_sets_sets_num);

        muscleContainer = rootView.findViewById(R.id.muscle_view_container);
        frontChart = (AnatomyChartView) rootView.findViewById(R.id.muscle_view_front);
        rearChart = (AnatomyChartView) rootView.findViewById(R.id.muscle_view_rear);
        muscleSubtitleView = (TextView) rootView.findViewById(R.id.card_muscle_view_subtitle);
        infoButton = (ImageButton) rootView.findViewById(R.id.card_muscle_view_btn_info);
        infoButton.setOnClickListener(this);
        breakdownContainer = (ViewGroup) rootView.findViewById(R.id.breakdown_container);

        // The loader gets the id through the field, so no args bundle is needed.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<OverviewPayload> onCreateLoader(final int id, final Bundle args) {
        return new OverviewLoader(getActivity(), workoutInstanceId);
    }

    /**
     * Converts each muscle group's volume to display units, sums them and formats the total in the
     * default locale with at most one decimal place. For example, 80.5 plus 40.04 gives "120.5".
     * If formatting throws, the unformatted float text is used instead.
     */
    final String formatVolume(final OverviewPayload overviewPayload) {
        final FragmentActivity activity = getActivity();
        float convertedVolume = 0;
        for (Float volumeKg : overviewPayload.muscleDistribution.values()) {
            final Float convertedWeight = WeightUnits.toDisplayWeight(activity, volumeKg);
            convertedVolume += convertedWeight;
        }

        String formattedVolume;
        try {
            final NumberFormat nf = DecimalFormat.getInstance();
            nf.setMaximumFractionDigits(1);
            formattedVolume = nf.format(convertedVolume);
        } catch (Exception e) {
            formattedVolume = String.valueOf(convertedVolume);
        }
        return formattedVolume;
    }

    @Override
    public void onLoaderReset(final Loader<OverviewPayload> loader) {

    }

    @Override
    public void onClick(final View view) {
        final FragmentActivity activity = getActivity();
        if (view == shareLogView) {
            // The text is built only if the populate task has not already stored it.
            if (shareText == null) {
                shareText = buildLogText();
            }
            startActivity(ShareCompat.IntentBuilder.from(activity)
                    .setChooserTitle(R.string.share_log)
                    .setText(shareText)
                    .setType("text/plain")
                    .createChooserIntent());

        } else if (view == shareSummaryView) {
            // The summary reads payload through formatVolume, so it relies on the load having
            // finished.
            startActivity(ShareCompat.IntentBuilder.from(activity)
                    .setChooserTitle(R.string.share_summary)
                    .setText(getString(R.string.performance_summary_share,
                            formatVolume(payload),
                            WeightUnits.getWeightUnitLabel(activity)))
                    .setType("text/plain")
                    .createChooserIntent());

        } else if (view == infoButton) {
            // Toggles between the charts with their subtitle and the breakdown list, and swaps the
            // icon to match.
            final boolean visible = muscleContainer.getVisibility() == View.VISIBLE;
            if (visible) {
                muscleContainer.setVisibility(View.GONE);
                muscleSubtitleView.setVisibility(View.GONE);
                breakdownContainer.setVisibility(View.VISIBLE);
                infoButton.setImageResource(R.drawable.ic_highlight_remove_grey600_24dp);
            } else {
                breakdownContainer.setVisibility(View.GONE);
                muscleContainer.setVisibility(View.VISIBLE);
                muscleSubtitleView.setVisibility(View.VISIBLE);
                infoButton.setImageResource(R.drawable.ic_info_outline_grey600_24dp);
            }
        }
    }

    /**
     * Builds a plain-text log: the workout name, then each exercise name after a blank line, then
     * one "- weight unit x reps" line per set, then a footer.
     */
    final String buildLogText() {
        final Context context = getActivity();
        final StringBuilder builder = new StringBuilder();
        builder.append("Workout name - ").append(payload.workoutInstance.workout.name);
        for (Map.Entry<WorkoutInstanceExercise, List<WorkoutInstanceExerciseSet>> entry : payload.exerciseSets.entrySet()) {
            final WorkoutInstanceExercise exercise = entry.getKey();
            builder.append("\n").append("\n").append(exercise.exercise.name);
            for (WorkoutInstanceExerciseSet set : entry.getValue()) {
                // The format pads to at least two integer digits with an optional single decimal:
                // 7.5 becomes "07.5" and 100 becomes "100".
                final String repCountFormatted = "00.#";
                final DecimalFormat decimalFormat = new DecimalFormat(repCountFormatted);
                // The weight comes from set.getWeight with the context, and is labeled with the
                // current unit from WeightUnits.
                builder
                        .append("\n")
                        .append("- ")
                        .append(decimalFormat.format(set.getWeight(context)))
                        .append(" ")
                        .append(WeightUnits.getWeightUnitLabel(context))
                        .append(" x ")
                        .append(String.valueOf(set.reps))
                        .append(" ")
                        .append(context.getResources().getQuantityString(R.plurals.reps, set.reps));
            }
        }
        builder
                .append("\n")
                .append("\n")
                .append("--")
                .append("\n")
                .append("\n")
                .append("Tracked with liftlog.example");
        return builder.toString();
    }

}
