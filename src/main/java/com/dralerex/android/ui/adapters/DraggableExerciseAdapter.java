/*
 * Adapter for a DragSortListView that can show an undo bar in place of one row, and an overflow
 * popup menu on the others. getView inflates the undo layout at pendingRemovalPosition. Every
 * other row reuses or inflates a drag row, keeps a DragItemViewHolder in its tag and binds it.
 * bindViewHolder only attaches the overflow menu after setOnItemMenuListener has set the menu
 * resource. The chosen menu item is then forwarded to the MenuItemListener.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.dralerex.android.R;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.ui.views.WorkoutInstanceItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class DraggableExerciseAdapter extends FilterableArrayAdapter<Object> {

    private LayoutInflater inflater2;

    private DragSortListView listView;

    /**
     * Stays -1 until setOnItemMenuListener runs; a negative value skips the overflow click handler
     * and hides the overflow in new holders.
     */
    int popupMenuResource = -1;

    /**
     * Row index shown as an undo bar, or -1 for none; only one row can be pending at a time.
     */
    public int pendingRemovalPosition = -1;

    MenuItemListener listener;

    public DraggableExerciseAdapter(Context context, DragSortListView listView) {
        super(context);
        inflater2 = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (position == pendingRemovalPosition) {
            // The undo layout is inflated fresh and carries no tag. That is why the branch below
            // treats a tagless convertView as unusable and inflates again.
            view = inflater2.inflate(R.layout.item_undo, parent, false);
            final View undoView = view;
            view.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            view.findViewById(R.id.btn_undo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                    // Clearing the position and notifying redraws that row as a normal item; the
                    // item itself stays in the list.
                    pendingRemovalPosition = -1;
                    notifyDataSetChanged();
                }
            });

        } else {
            DragItemViewHolder vh;
            if (view == null || view.getTag() == null) {
                view = inflater2.inflate(R.layout.item_list_drag, parent, false);
                vh = new DragItemViewHolder(this, view);
                view.setTag(vh);
            } else {
                vh = (DragItemViewHolder) view.getTag();
            }
            // The drag image and the overflow button are shown only while dragging is enabled.
            // This visibility is applied after binding, so it sets the overflow's final state.
            int visibility = listView.isDragEnabled() ? View.VISIBLE : View.GONE;
            if (vh.dragImage != null) {
                vh.dragImage.setVisibility(visibility);
            }
            bindViewHolder(position, vh);
            vh.overflowButton.setVisibility(visibility);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Notifications are suppressed during clear and addAll so that the list redraws once at the
     * end.
     */
    public final void setItems(List<?> objects) {
        notifyOnChange = false;
        clear();
        addAll(objects);
        notifyOnChange = true;
        notifyDataSetChanged();
    }

    /**
     * Registering a listener also enables the exercise popup menu for rows bound from now on.
     */
    public final void setOnItemMenuListener(MenuItemListener listener) {
        this.popupMenuResource = R.menu.popup_exercise_item;
        this.listener = listener;
    }

    public void bindViewHolder(final int position, DragItemViewHolder vh) {
        if (popupMenuResource >= 0) {
            vh.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(popupMenuResource, popup.getMenu());
                    // The clicked view's tag adjusts the menu. A WorkoutInstanceItem gets
                    // AgendaAdapter's menu configuration, while a global Exercise hides the edit
                    // entry.
                    if (v.getTag() instanceof WorkoutInstanceItem) {
                        WorkoutInstanceItem workoutItem = (WorkoutInstanceItem) v.getTag();
                        AgendaAdapter.configureMenu(workoutItem.workoutInstance, popup);

                    } else if (v.getTag() instanceof Exercise) {
                        Exercise exercise = (Exercise) v.getTag();
                        if (exercise != null && exercise.global) {
                            popup.getMenu().findItem(R.id.menu_edit).setVisible(false);
                        }
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (listener != null) {
                                // Passes the position captured at bind time, that row's id and the
                                // chosen menu id. The click is consumed even when no listener is
                                // set.
                                listener.onItemMenuClick(item, position, getItemId(position), item.getItemId());
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    /**
     * Marks one row as an undo bar and redraws; passing -1 clears it.
     */
    public final void setPendingRemovalPosition(int position) {
        pendingRemovalPosition = position;
        notifyDataSetChanged();
    }

}
