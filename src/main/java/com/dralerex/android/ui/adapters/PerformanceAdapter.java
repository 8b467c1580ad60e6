/*
 * Each row is bound to one WorkoutExerciseDetail, and its set lines are rebuilt on every bind.
 * Each weight comes from the set's getWeight with the context. It is formatted with WeightUnits'
 * unit label, and each line gets a click handler holding its own set.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.ui.views.WorkoutExerciseDetail;

import java.text.NumberFormat;

/**
 * Performance breakdown rows: one per exercise of a finished workout, with one line per set
 * ("N. weight unit x reps"). Tapping a set line tells the {@link ExerciseSetListener}.
 */
public final class PerformanceAdapter extends ArrayAdapter<WorkoutExerciseDetail> {

    private final LayoutInflater inflater;
    private final ExerciseSetListener listener;
    /**
     * The format uses the default locale, with at most one fraction digit set below: 80.0 shows as
     * "80" and 62.56 as "62.6".
     */
    private final NumberFormat weightFormat = NumberFormat.getInstance();

    public PerformanceAdapter(Context context, ExerciseSetListener listener) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        weightFormat.setMaximumFractionDigits(1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_performance, parent, false);
        }
        final Context context = getContext();
        WorkoutExerciseDetail detail = getItem(position);

        TextView title = (TextView) view.findViewById(android.R.id.text1);
        // A detail without an exercise shows an empty title.
        title.setText(detail.exercise.exercise != null ? detail.exercise.exercise.name : null);

        LinearLayout setsContainer = (LinearLayout) view.findViewById(R.id.sets_container);
        // A recycled row still holds the previous exercise's set lines, so they are removed before
        // new ones are added.
        setsContainer.removeAllViews();
        String unit = WeightUnits.getWeightUnitLabel(context);
        // Numbering restarts at 1 for each exercise.
        int number = 1;
        for (final WorkoutInstanceExerciseSet set : detail.sets) {
            TextView setView = (TextView) inflater.inflate(R.layout.item_performance_set, setsContainer, false);
            Float weight = set.getWeight(context);
            // A null reps value is shown as 0, and a null weight is shown as "-".
            int reps = set.reps != null ? set.reps : 0;
            String weightText = weight != null ? weightFormat.format(weight) + " " + unit : "-";
            setView.setText(context.getString(R.string.performance_set, number++, weightText, reps));
            setView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // set is a final loop variable, so each line's handler reports the set of
                        // its own line.
                        listener.onExerciseSetClick(set);
                    }
                }
            });
            setsContainer.addView(setView);
        }
        return view;
    }
}
