/*
 * Lists workouts for selection, each row showing the workout name and a sorted, duplicate-free
 * list of its muscle groups. When a selection map is supplied, each row has a checkbox whose state
 * comes from that map and whose changes go to WorkoutSelectListener; with a null map the
 * checkboxes are hidden. Rows reuse views through WorkoutSelectViewHolder.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dralerex.android.R;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.ui.views.WorkoutItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class WorkoutSelectAdapter extends FilterableArrayAdapter<WorkoutItem> {

    private final LayoutInflater inflater;
    WorkoutSelectListener listener;
    /**
     * Keyed by workout localId, and only read here: a row is checked when its key is present. A
     * null map turns off selection.
     */
    private SparseArray<Workout> selectedWorkouts;

    public WorkoutSelectAdapter(Context context, WorkoutSelectListener listener, SparseArray<Workout> selectedWorkouts) {
        super(context);
        this.listener = listener;
        this.selectedWorkouts = selectedWorkouts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The id is the workout's localId, the same key used in selectedWorkouts.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).workout.localId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = this.context;
        WorkoutSelectViewHolder holder;
        View itemView = convertView;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_base_select, parent, false);
            holder = new WorkoutSelectViewHolder(this, itemView);
            itemView.setTag(holder);
        } else {
            holder = (WorkoutSelectViewHolder) itemView.getTag();
        }

        final WorkoutItem item = getItem(position);
        holder.titleView.setText(item.workout.name);
        // The "no exercises" string is shown when the workout has no exercises.
        holder.subtitleView.setText(getExercisesText(item.exercises, context.getString(R.string.no_exercises)));

        if (selectedWorkouts == null) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The new listener is set before setChecked, so any callback that setChecked fires
            // names this row's workout and not the one a recycled view showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onWorkoutSelected(isChecked, item.workout);
                }
            });
            holder.checkBox.setChecked(selectedWorkouts.get(item.workout.localId) != null);
        }

        return itemView;
    }

    /**
     * Gathers every exercise's muscle group name, sorts it and drops repeats. For example, Legs,
     * Chest, Legs becomes "Chest, Legs", and an empty list returns the empty argument.
     */
    private String getExercisesText(List<Exercise> exercises, String empty) {
        List<String> muscleGroups = new ArrayList<String>();

        for (Exercise exercise : exercises) {
            muscleGroups.add(exercise.muscleGroup.getName());
        }

        if (!muscleGroups.isEmpty()) {
            Collections.sort(muscleGroups);
        }

        // Keeps the sorted order while dropping duplicates
        Set<String> uniqueGroups = new LinkedHashSet<String>(muscleGroups);

        // Joined with ", ".
        return uniqueGroups.isEmpty() ? empty : TextUtils.join(", ", uniqueGroups);
    }
}
