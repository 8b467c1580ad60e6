/*
 * Binds WorkoutItem entries from the inherited filterable item list to WorkoutCardView rows. Card
 * clicks and popup menu choices are dispatched by view id or menu id to the WorkoutActionListener.
 * The listener receives only the row position and must look the item up itself. After filtering, a
 * position refers to the filtered items list rather than the original one.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralerex.android.R;
import com.dralerex.android.ui.views.WorkoutCardView;
import com.dralerex.android.ui.views.WorkoutItem;

/**
 * Workout list adapter.
 */
public final class WorkoutListAdapter extends FilterableArrayAdapter<WorkoutItem> {

    private Context context;
    WorkoutActionListener listener;

    public WorkoutListAdapter(Context context, WorkoutActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to WorkoutCardView; a new card is created only when none is
        // supplied.
        WorkoutCardView view = (WorkoutCardView) convertView;
        if (view == null) {
            view = new WorkoutCardView(context);
        }

        WorkoutItem item = getItem(position);
        view.setWorkoutItem(item);

        // Both listeners are replaced on every bind, so they always report this row's position.
        // Click dispatch is chosen by the clicked view's id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_schedule:
                    // A tap on the schedule button and a tap on the scheduled container both lead
                    // to onScheduleClick.
                    case R.id.scheduled_container:
                        listener.onScheduleClick(position);
                        break;
                    case R.id.btn_track_now:
                        listener.onTrackNowClick(position);
                        break;
                }
            }
        });

        view.setOnMenuClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Unknown menu ids return false, leaving the menu click unconsumed.
                boolean ignored = false;
                switch (item.getItemId()) {
                    case R.id.menu_add_today:
                        listener.onAddTodayClick(position);
                        break;
                    case R.id.menu_create_schedule:
                        listener.onCreateScheduleClick(position);
                        break;
                    case R.id.menu_add_tomorrow:
                        listener.onAddTomorrowClick(position);
                        break;
                    default:
                        ignored = true;
                }
                return !ignored;
            }
        });

        return view;
    }

}
