/*
 * Shows the exercises of one workout instance in a drag-sortable list, with each row's title,
 * muscle group and a bracketed count of prescribed sets. Binding sets these texts, then calls the
 * base class's bindViewHolder.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.view.View;

import com.dralerex.android.data.WorkoutInstanceExercise;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public final class WorkoutInstanceExerciseAdapter extends DraggableExerciseAdapter {

    public WorkoutInstanceExerciseAdapter(Context context, DragSortListView listView, MenuItemListener listener) {
        super(context, listView);
        setOnItemMenuListener(listener);
    }

    /**
     * Public; returns null when the list is empty.
     */
    public WorkoutInstanceExercise getExerciseInstance(int position) {
        return getCount() > 0 ? (WorkoutInstanceExercise) super.getItem(position) : null;
    }

    @Override public Object getItem(int position) {
        return getExerciseInstance(position);
    }

    /**
     * Unlike the lookup, reads localId with no null guard, so it needs a non-empty list.
     */
    @Override
    public long getItemId(int position) {
        WorkoutInstanceExercise instance = getExerciseInstance(position);
        return instance.localId;
    }

    @Override
    public void bindViewHolder(int position, DragItemViewHolder holder) {
        WorkoutInstanceExercise instance = getExerciseInstance(position);
        holder.titleText.setText(instance.exercise.name);
        holder.subtitleText.setText(instance.exercise.muscleGroup.getName());

        // A null or empty list hides the detail. For example, 4 sets show "(4 sets)".
        List prescribedSets = instance.parsedPrescribedSets();
        if (prescribedSets != null && prescribedSets.size() > 0) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText("(" + prescribedSets.size() + " sets)");
        } else {
            holder.detailText.setVisibility(View.GONE);
        }
        // The row's text is set before the base class binds the row.
        super.bindViewHolder(position, holder);
    }
}
