/*
 * Turns the fragment's loaded payload into display strings on a background thread, then fills the
 * fragment's views and builds the per-muscle breakdown rows on the main thread. It reads
 * fragment.payload directly, so the payload must be set before execute, as onLoadFinished does. It
 * also stores the share log text on the fragment, so the share button does not rebuild it later.
 */
package com.dralerex.android.ui.fragments;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class OverviewPopulateTask extends AsyncTask<Object, Object, Object> {

    final PerformanceOverviewFragment fragment;

    public OverviewPopulateTask(final PerformanceOverviewFragment overviewFragment) {
        this.fragment = overviewFragment;
    }

    @Override
    protected Object doInBackground(final Object[] objects) {
        final OverviewText text = new OverviewText(fragment);

        text.workoutName = fragment.payload.workoutInstance.workout.name;

        final DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        final Date date = DateHelper.toDate(fragment.payload.workoutInstance.day.intValue());
        text.date = dateFormat.format(date);

        // This counts exercises, the map keys, not sets, and fills the exercises count view.
        text.setCount = String.valueOf(fragment.payload.exerciseSets.size());

        text.volume = fragment.formatVolume(fragment.payload);

        // Worked example: 125,600 ms gives 2 minutes and 5,600 ms. That is 5 s plus 600 ms, or 5.6
        // s, which formats as "06" and gives "2:06".
        final long durationMillis = fragment.payload.workoutInstance.finishedTime - fragment.payload.workoutInstance.started;
        final long durationMinutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);
        final long durationMillisRemaining = durationMillis - TimeUnit.MINUTES.toMillis(durationMinutes);
        final long durationSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMillisRemaining);
        final long durationMillisFinal = durationMillisRemaining - TimeUnit.SECONDS.toMillis(durationSeconds);
        final double durationSecondsFinal = durationSeconds + (durationMillisFinal / 1000.0);
        final DecimalFormat secondsFormat = new DecimalFormat("00");
        final String secondsFroDuration = secondsFormat.format(durationSecondsFinal);
        // Rounding can reach 60: 59,700 ms gives 59.7 s and "60", so a minute is carried and the
        // result is "1:00".
        final boolean secondsCarry = "60".equals(secondsFroDuration);
        text.duration = String.format("%d:%s", secondsCarry ? durationMinutes + 1 : durationMinutes,
                secondsCarry ? "00" : secondsFroDuration);

        // Reps are summed over every set of every exercise.
        int reps = 0;
        for (List<WorkoutInstanceExerciseSet> exerciseSet : fragment.payload.exerciseSets.values()) {
            for (WorkoutInstanceExerciseSet set : exerciseSet) {
                reps += set.reps;
            }
        }
        text.reps = String.valueOf(reps);

        int sets = 0;
        for (List<WorkoutInstanceExerciseSet> set : fragment.payload.exerciseSets.values()) {
            sets += set.size();
        }
        text.sets = String.valueOf(sets);

        // Picks the muscle group with the largest volume. An empty map, or one with no value above
        // 0, keeps CUSTOM, and on a tie the first group in map order wins.
        MuscleGroup warmMuscle = MuscleGroup.CUSTOM;
        float warmWeight = 0;
        for (Map.Entry<MuscleGroup, Float> e : fragment.payload.muscleDistribution.entrySet()) {
            MuscleGroup muscleGroup = e.getKey();
            Float weight = e.getValue();
            if (weight > warmWeight) {
                warmWeight = weight;
                warmMuscle = muscleGroup;
            }
        }
        text.muscleSummary = fragment.getString(R.string.overview_muscles_target, warmMuscle.getName());

        // Built here off the main thread so a later share log click can reuse it.
        fragment.shareText = fragment.buildLogText();

        return text;
    }

    @Override
    protected void onPostExecute(final Object o) {
        // This runs on the main thread, so touching the fragment's views here is allowed.
        final OverviewText text = (OverviewText) o;
        final FragmentActivity activity = fragment.getActivity();
        fragment.titleView.setText(text.workoutName);
        fragment.subtitleView.setText(text.date);

        fragment.exercisesCountView.setText(text.setCount);
        fragment.volumeView.setText(text.volume);
        fragment.volumeDescView.setText(WeightUnits.getWeightUnitLabel(activity));
        fragment.durationView.setText(text.duration);

        fragment.repsView.setText(text.reps);
        fragment.setsView.setText(text.sets);

        final LinkedHashMap<MuscleGroup, Float> data = fragment.payload.muscleDistribution;
        fragment.frontChart.setMuscleData(data);
        fragment.rearChart.setMuscleData(data);

        fragment.muscleSubtitleView.setText(text.muscleSummary);

        final View rootView = fragment.getView();
        final ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content);
        // The layout animation is scheduled before the content becomes visible, so its children
        // animate in.
        content.scheduleLayoutAnimation();
        content.setVisibility(View.VISIBLE);

        // And populate the breakdown
        final ViewGroup breakdownContainer = fragment.breakdownContainer;
        final ViewGroup breakdownItemContainer = (ViewGroup) breakdownContainer.findViewById(R.id.item_container);
        // Old rows are removed so a later load does not pile duplicate rows on top of them.
        breakdownItemContainer.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final LinkedHashMap<MuscleGroup, Float> muscleData = fragment.payload.muscleDistribution;
        for (Map.Entry<MuscleGroup, Float> dataEntry : muscleData.entrySet()) {
            final MuscleGroup muscleGroup = dataEntry.getKey();
            final Float volume = dataEntry.getValue();
            final Float displayWeight = WeightUnits.toDisplayWeight(activity, volume);

            final View breakdownView = inflater.inflate(R.layout.item_muscle_breakdown, breakdownItemContainer, false);
            final TextView nameView = (TextView) breakdownView.findViewById(R.id.name);
            final TextView volumeView = (TextView) breakdownView.findViewById(R.id.volume);
            final TextView shareView = (TextView) breakdownView.findViewById(R.id.share);

            nameView.setText(muscleGroup.getName());
            // At most one decimal place: 12.34 becomes "12.3" and 40.0 becomes "40".
            final String volumeFormatted = new DecimalFormat("0.#").format(displayWeight.floatValue());
            volumeView.setText(volumeFormatted);

            try {
                // Recovers the total from the formatted volume string with the locale's format
                // that wrote it. For example, "1,234.5" becomes 1234.5.
                final float totalWeight = DecimalFormat.getInstance().parse(text.volume).floatValue();
                // A muscle's share of the total, as a percent: 30 out of a total of 120 gives
                // "25.0". The total was rounded to one decimal when formatted, so the shares may
                // not add up to exactly 100.
                final float share = (displayWeight / totalWeight) * 100;
                final String shareFormatted = new DecimalFormat("0.0").format(share);
                shareView.setText(shareFormatted);
            } catch (ParseException e) {
                // If parsing fails, the share view keeps its layout text and the row is still
                // added.
                e.printStackTrace();
            }

            breakdownItemContainer.addView(breakdownView);
        }
    }
}
