/*
 * Shows a workout's exercises in a drag-sortable list, with each row's title, muscle group and
 * count of prescribed sets. Item and id lookups are guarded for an empty list, and binding
 * finishes by calling the base class's bindViewHolder.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.view.View;

import com.dralerex.android.data.WorkoutExercise;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public final class WorkoutExerciseAdapter extends DraggableExerciseAdapter {

    public WorkoutExerciseAdapter(Context context, DragSortListView listView, MenuItemListener listener) {
        super(context, listView);
        setOnItemMenuListener(listener);
    }

    /**
     * Returns null when the list is empty, whatever the position.
     */
    private WorkoutExercise getExercise(int position) {
        return getCount() > 0 ? (WorkoutExercise) super.getItem(position) : null;
    }

    @Override public Object getItem(int position) {
        return getExercise(position);
    }

    @Override
    public long getItemId(int position) {
        // Falls back to id 0 when the list is empty.
        WorkoutExercise workoutExercise = getExercise(position);
        return workoutExercise == null ? 0 : workoutExercise.localId;
    }

    @Override
    public void bindViewHolder(int position, DragItemViewHolder holder) {
        WorkoutExercise workoutExercise = getExercise(position);
        holder.titleText.setText(workoutExercise.exercise.name);
        holder.subtitleText.setText(workoutExercise.exercise.muscleGroup.getName());

        // Only a non-empty parsed list shows the detail. For example, 3 sets show "3 sets".
        List prescribedSets = workoutExercise.parsedPrescribedSets();
        if (prescribedSets != null && !prescribedSets.isEmpty()) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText("" + prescribedSets.size() + " sets");
        } else {
            holder.detailText.setVisibility(View.GONE);
        }
        // The row's text is set before the base class binds the row.
        super.bindViewHolder(position, holder);
    }
}
