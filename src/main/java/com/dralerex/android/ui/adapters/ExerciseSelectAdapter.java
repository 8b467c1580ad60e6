/*
 * Shows exercises as checkable rows. Each row has the name, the equipment name, a circular
 * muscle-group icon loaded with Picasso, and an avatar marker for exercises that are not global.
 * Checked state comes from the caller's SparseArray keyed by localId, which getView only reads.
 * Checkbox changes go to the ExerciseCheckListener instead of being written back here.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dralerex.android.R;
import com.dralerex.android.analytics.CircleTransform;
import com.dralerex.android.analytics.MuscleGroupStyles;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ExerciseSelectAdapter extends FilterableArrayAdapter<Exercise> {

    private Context context3;

    private List<Exercise> exercises;

    private HashMap<MuscleGroup, Integer> muscleGroupIcons;

    private LayoutInflater inflater4;

    /**
     * Shared with the caller and keyed by Exercise.localId; a key that is present means the row is
     * checked.
     */
    private SparseArray<Exercise> checkedExercises;

    ExerciseCheckListener listener;

    public ExerciseSelectAdapter(Context context, SparseArray<Exercise> checkedExercises, ExerciseCheckListener listener) {
        super(context);
        this.exercises = new ArrayList<>();
        inflater4 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.checkedExercises = checkedExercises;
        this.context3 = context;
        muscleGroupIcons = MuscleGroupStyles.getIconMap();
    }

    @Override
    public long getItemId(int position) {
        // Returns the exercise's localId as the row id, or -1 when the list is empty or the item
        // is null.
        if (getCount() > 0) {
            Exercise exercise = getItem(position);
            if (exercise != null) {
                return exercise.localId;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExerciseViewHolder vh;
        View view = convertView;
        // Recycled rows already carry their ExerciseViewHolder in the tag, so views are looked up
        // only when a row is inflated.
        if (view == null) {
            view = inflater4.inflate(R.layout.item_exercise_select, parent, false);
            vh = new ExerciseViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ExerciseViewHolder) view.getTag();
        }

        final Exercise exercise = getItem(position);
        vh.nameText.setText(exercise.name);

        String text = exercise.equipment.getName();
        vh.equipmentText.setText(text);

        // Muscle groups missing from the icon map fall back to the generic "other" muscle icon.
        Integer resourceId = muscleGroupIcons.get(exercise.muscleGroup);
        int iconRes = resourceId != null ? resourceId : R.drawable.ic_muscle_other;
        RequestCreator request = Picasso.with(context3).load(iconRes);
        request.fit();
        request.centerCrop().transform(new CircleTransform()).into(vh.iconView, null);

        vh.avatarView.setVisibility(exercise.global ? View.GONE : View.VISIBLE);
        // This listener is installed before setChecked below. As a result, restoring the saved
        // state also calls onExerciseCheckedChanged for this exercise whenever a recycled checkbox
        // changes state.
        vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onExerciseCheckedChanged(isChecked, exercise);
            }
        });

        Exercise checkedExercise = checkedExercises.get(exercise.localId);
        vh.checkBox.setChecked(checkedExercise != null);

        return view;
    }

}
