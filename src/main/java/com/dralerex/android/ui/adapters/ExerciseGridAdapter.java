/*
 * Each card is bound in getView from a recycled view and one Exercise. A click on the overflow
 * builds its popup menu only then. The chosen item goes to the MenuItemListener together with the
 * row position and the item id. The muscle icon map is fetched once, at construction.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.MuscleGroupStyles;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;

import java.util.HashMap;
import java.util.List;

/**
 * Exercise cards (explore grid and related-exercises list): muscle icon, name, equipment and an
 * overflow menu (add, edit, related) whose choices go to the listener. Item ids are the exercises'
 * local ids.
 */
public final class ExerciseGridAdapter extends FilterableArrayAdapter<Exercise> {

    private final LayoutInflater inflater;
    /**
     * A muscle group missing from this map, or a null group, yields no entry, and getView then
     * uses ic_muscle_other.
     */
    private final HashMap<MuscleGroup, Integer> muscleGroupIcons;
    private final MenuItemListener listener;
    private final boolean hideOverflow;

    /**
     * @param hideOverflow true to show the cards without their overflow menu
     */
    public ExerciseGridAdapter(Context context, MenuItemListener listener, boolean hideOverflow) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.hideOverflow = hideOverflow;
        this.muscleGroupIcons = MuscleGroupStyles.getIconMap();
    }

    /**
     * Replaces all items.
     */
    public void setItems(List<Exercise> exercises) {
        // With notifyOnChange off, the clear and addAll are reported through the single
        // notifyDataSetChanged call below.
        notifyOnChange = false;
        clear();
        addAll(exercises);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        Exercise exercise = getItem(position);
        // An exercise without a local id reports -1, so all such exercises share that id even
        // though hasStableIds returns true.
        return exercise != null && exercise.localId != null ? exercise.localId : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every view in the card is set on each bind, in both branches, so a recycled card never
        // keeps the previous exercise's text, icon, visibility or click handler.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_exercise_grid, parent, false);
        }
        final Exercise exercise = getItem(position);

        ((TextView) view.findViewById(android.R.id.text1)).setText(exercise.name);
        ((TextView) view.findViewById(android.R.id.text2))
                .setText(exercise.equipment != null ? exercise.equipment.getName() : null);

        Integer iconRes = muscleGroupIcons.get(exercise.muscleGroup);
        ((ImageView) view.findViewById(android.R.id.icon))
                .setImageResource(iconRes != null ? iconRes : R.drawable.ic_muscle_other);

        View overflow = view.findViewById(R.id.overflow);
        // A focusable child would take the row's focus and clicks, so the overflow is made
        // non-focusable.
        overflow.setFocusable(false);
        if (hideOverflow) {
            overflow.setVisibility(View.GONE);
            // The handler is cleared because a recycled card may still hold the menu handler from
            // an earlier bind.
            overflow.setOnClickListener(null);
        } else {
            overflow.setVisibility(View.VISIBLE);
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.getMenuInflater().inflate(R.menu.popup_exercise_grid, popup.getMenu());
                    // Catalogue exercises cannot be edited.
                    popup.getMenu().findItem(R.id.menu_edit).setVisible(!exercise.global);
                    // The id is read when the menu opens; position and exercise were captured when
                    // the card was bound.
                    final long id = getItemId(position);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (listener != null) {
                                // For example, choosing edit passes R.id.menu_edit as the last
                                // argument, with the exercise's local id, or -1.
                                listener.onItemMenuClick(item, position, id, item.getItemId());
                            }
                            // The click counts as handled even when no listener is set.
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
        return view;
    }
}
