/*
 * Supplies WorkoutDayCard views for a list of scheduled workout items and binds each card with the
 * given ExerciseCardListener style. Card button taps and popup menu choices are mapped by view id
 * or menu id to calls on the ScheduledWorkoutListener. Each call passes the item bound at that
 * position. The items list is public and filled from outside; remove drops one entry and redraws.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralerex.android.R;
import com.dralerex.android.ui.views.ExerciseCardListener;
import com.dralerex.android.ui.views.WorkoutDayCard;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for scheduled workout cards.
 */
public final class ScheduledWorkoutAdapter extends BaseAdapter {

    /**
     * Row positions index this list directly, and getItemId returns the position, so ids shift
     * after a removal.
     */
    public List<WorkoutInstanceItem> items;

    private final Object lock = new Object();

    private Context context;

    ScheduledWorkoutListener listener;

    private ExerciseCardListener style;

    public ScheduledWorkoutAdapter(Context context, ScheduledWorkoutListener listener, ExerciseCardListener style) {
        this.items = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        this.style = style;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getWorkoutItem(position);
    }

    private WorkoutInstanceItem getWorkoutItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to WorkoutDayCard; a new card is built only when none is
        // supplied.
        WorkoutDayCard view = (WorkoutDayCard) convertView;
        if (view == null) {
            view = new WorkoutDayCard(context);
        }
        final WorkoutInstanceItem item = getWorkoutItem(position);
        view.bindWorkoutInstanceItem(item, style);

        // Both listeners are replaced on every bind, so a recycled card acts on its current item
        // and never on the item it showed before.
        view.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids other than track now, schedule and review are ignored.
                switch (v.getId()) {
                    case R.id.btn_track_now:
                        listener.trackNow(item);
                        break;
                    case R.id.btn_schedule:
                        listener.onScheduleClick(item);
                        break;
                    case R.id.btn_review:
                        listener.review(item);
                        break;
                }
            }
        });
        view.setOnMenuClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The remove and remove-today entries both call listener.remove. Any other id
                // returns false, leaving the menu click unconsumed.
                boolean ignored = false;
                switch (menuItem.getItemId()) {
                    case R.id.menu_reschedule:
                        listener.reschedule(item);
                        break;
                    case R.id.menu_remove_schedule:
                        listener.removeSchedule(item);
                        break;
                    case R.id.menu_continue_tracking:
                        listener.continueTracking(item);
                        break;
                    case R.id.menu_add_exercise:
                        listener.addExercise(item);
                        break;
                    case R.id.menu_remove:
                    case R.id.menu_remove_today:
                        listener.remove(item);
                        break;
                    default:
                        ignored = true;
                }
                return !ignored;
            }
        });

        return view;
    }

    /**
     * Removes the first entry equal to the item, then redraws the list.
     */
    public final void remove(WorkoutInstanceItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

}
