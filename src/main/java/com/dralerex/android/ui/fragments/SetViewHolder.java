/*
 * Keeps the four text views of one exercise-set row, looked up once by id, together with the set
 * that the row shows.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

/**
 * View holder used for exercise set items.
 */
final class SetViewHolder {
    public TextView countView;
    public TextView weightView;
    public TextView weightLabelView;
    public TextView repsView;
    public WorkoutInstanceExerciseSet set;

    /**
     * findViewById returns null for an id missing from the view, which would leave that field
     * null.
     */
    public SetViewHolder(View view, WorkoutInstanceExerciseSet set) {
        this.countView = (TextView) view.findViewById(R.id.count);
        this.weightView = (TextView) view.findViewById(R.id.weight);
        this.weightLabelView = (TextView) view.findViewById(R.id.weight_label);
        this.repsView = (TextView) view.findViewById(R.id.reps);
        this.set = set;
    }
}
