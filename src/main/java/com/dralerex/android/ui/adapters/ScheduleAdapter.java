/*
 * Binds each WorkoutInstanceItem to a WorkoutCardView for a list, reusing the recycled card when
 * one is passed in. It sends the card's track-now click and popup menu choices to a WorkoutActions
 * listener. The listener is held from construction and receives only the adapter position, so it
 * must look the item up in the same data the adapter shows.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralerex.android.R;
import com.dralerex.android.ui.views.WorkoutCardView;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

public final class ScheduleAdapter extends FilterableArrayAdapter<WorkoutInstanceItem> {

	private Context context;
	WorkoutActions listener;

	public ScheduleAdapter(Context context, WorkoutActions listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to WorkoutCardView, so this adapter expects every row
		// of its list to be one of these cards.
		WorkoutCardView cardView = (WorkoutCardView) convertView;
		if (convertView == null) {
			cardView = new WorkoutCardView(context);
		}
		WorkoutInstanceItem item = getItem(position);
		cardView.setWorkoutInstanceItem(item);
		new StringBuilder("getView position = ").append(position).append(" workoutInstance = ").append(item.workoutInstance);
		// Both listeners are set again on every bind, so a recycled card reports the position it
		// shows now rather than the one it was first built for.
		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_track_now:
					listener.trackNow(position);
					break;
				}
			}
		});
		cardView.setOnMenuClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				// Both remove choices go to the same remove callback.
				case R.id.menu_remove:
				case R.id.menu_remove_today:
					listener.remove(position);
					break;

				case R.id.menu_remove_schedule:
					listener.removeSchedule(position);
					break;

				case R.id.menu_reschedule:
					listener.reschedule(position);
					break;

				// Returning false for any other id tells the popup menu the click was not handled
				// here.
				default:
					return false;
				}

				return true;
			}
		});

		return cardView;
	}
}
