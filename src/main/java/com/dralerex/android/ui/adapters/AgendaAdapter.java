/*
 * Shows one list row per day, each with up to two workouts and a "more" entry, or an "add a
 * workout" entry when the day has none. Days sit in a SparseArray kept ordered by key, and the
 * same date value serves as both the lookup key and the stable item id. getView binds a recycled
 * or new AgendaViewHolder, sets the date, elevation and completion status, then shows only the
 * workout views the day needs. Taps go to the AgendaListener, and each workout's overflow button
 * opens a popup menu built by configureMenu.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.ui.views.WorkoutDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AgendaAdapter extends BaseAdapter {

    /**
     * Used to read strings, colors, dimensions and animations, and to anchor popup menus.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Required by the constructor; it receives day, workout, "more" and menu-item taps.
     */
    AgendaListener listener;
    /**
     * Public and filled by callers. Rows follow the ascending key order of the SparseArray, so row
     * position and day key are linked only through that order.
     */
    public SparseArray<WorkoutDay> days;

    /**
     * -1 means there is no workout to drop; any other value is matched with day.indexOfWorkout in
     * getView.
     */
    private int removePosition = -1;
    /**
     * The highest position animated so far, so each position plays the entry animation at most
     * once until a row beyond it appears.
     */
    private int lastAnimatedPosition = -1;

    int menuResId = -1;

    /**
     * Throws IllegalArgumentException when listener is null, so later calls on listener need no
     * null check.
     */
    public AgendaAdapter(Context context, AgendaListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        if (this.listener == null) {
            throw new IllegalArgumentException("Must provide a WorkoutItemListener");
        }
        this.days = new SparseArray<WorkoutDay>();
        menuResId = R.menu.popup_agenda_menu;
    }

    /**
     * Builds today's key the same way as getItemId. SparseArray.indexOfKey returns a negative
     * number when today has no entry, so callers must check for that before scrolling.
     */
    public int getTodayPosition() {
        Calendar today = Calendar.getInstance();
        int todayDate = DateHelper.toDateInt(today);
        return days.indexOfKey(todayDate);
    }

    @Override
    public long getItemId(int position) {
        // Derived from the day's date rather than its position, which lets hasStableIds return
        // true while rows shift.
        return DateHelper.toDateInt(getDay(position).date);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    public WorkoutDay getDay(int position) {
        return days.valueAt(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holders are stored in the view's tag, so a recycled convertView already has its child
        // views looked up.
        final AgendaViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_agenda, parent, false);
            viewHolder = new AgendaViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AgendaViewHolder) convertView.getTag();
        }

        // Get this day
        final WorkoutDay day = getDay(position);

        // Drop the removed workout from this day
        if (removePosition != -1 && day.indexOfWorkout(removePosition) >= 0) {
            // The index is looked up again here because the check above only tests it, so the
            // removal works from the day's current list.
            day.workouts.remove(day.indexOfWorkout(removePosition));
        }

        // Set date and day text
        Date date = day.date.getTime();
        // Locale.US keeps month and weekday names in English whatever the device locale. For
        // example, a date of 5 March shows "MARCH 5" and "Thursday" when that day is a Thursday.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.US);
        viewHolder.dateText.setText(sdf.format(date).toUpperCase(Locale.US));
        // Reuses the same formatter for the weekday name.
        sdf.applyPattern("EEEE");
        viewHolder.dayText.setText(sdf.format(date));

        // Today replaces the weekday text and gets the higher elevation. Every branch sets
        // elevation, so a recycled row never keeps the previous day's value.
        if (DateUtils.isToday(day.date.getTimeInMillis())) {
            viewHolder.dayText.setText(context.getString(R.string.today));
            ViewCompat.setElevation(convertView, context.getResources().getDimension(R.dimen.elevation_3));
        } else {
            ViewCompat.setElevation(convertView, context.getResources().getDimension(R.dimen.elevation_1));
        }

        // Set completed status
        if (day.workouts.size() > 0 && !day.date.after(Calendar.getInstance())) {
            // Status shows only for days with workouts whose date is not after now.
            viewHolder.statusText.setVisibility(View.VISIBLE);

            // Red "incomplete" is the default. day.enabled takes priority, then day.selected.
            String statusText = context.getString(R.string.incomplete);
            int statusColor = context.getResources().getColor(R.color.selectable_text_red);

            if (day.enabled) {
                statusText = context.getString(R.string.completed);
                statusColor = context.getResources().getColor(R.color.selectable_text_green);
            } else {
                if (day.selected) {
                    statusText = context.getString(R.string.in_progress);
                    statusColor = context.getResources().getColor(R.color.selectable_text_orange);
                } 
            }

            // Upper-cased with Locale.US to match the date text.
            viewHolder.statusText.setText(statusText.toUpperCase(Locale.US));
            viewHolder.statusText.setTextColor(statusColor);
        } else {
            viewHolder.statusText.setVisibility(View.GONE);
        }

        // Reset the view that actually changes
        AgendaViewHolder.setViewsVisibility(View.GONE, viewHolder.workout1Container, viewHolder.workout2Container, viewHolder.workoutMoreContainer,
            viewHolder.workout1Divider, viewHolder.workout2Divider, viewHolder.workoutMoreDivider);

        // If there are no workouts
        if (day.workouts.isEmpty()) {
            // Set the null container
            viewHolder.workoutMoreTitle.setText(context.getString(R.string.add_a_workout));
            // An empty day uses the "more" container as an add entry that reports the day position
            // through onDayClick.
            viewHolder.workoutMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDayClick(position);
                }
            });
            AgendaViewHolder.setViewsVisibility(View.VISIBLE, viewHolder.workoutMoreContainer, viewHolder.workoutMoreDivider);
        } else {
            // Collects the views to show so that all of them are made visible in one call after
            // the reset above.
            List<View> visibleViews = new ArrayList<View>();

            // Initialize the first workout
            final WorkoutInstance workout1 = day.workouts.get(0);
            viewHolder.workout1Title.setText(workout1.name);
            // Both branches set the drawable, clearing any check icon left by a recycled row.
            if (workout1.completed) {
                viewHolder.workout1Title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_small, 0, 0, 0);
            } else {
                viewHolder.workout1Title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The workout rides on the overflow view's tag because showPopupMenu reads it back
            // from the anchor.
            viewHolder.workout1Overflow.setTag(workout1);
            viewHolder.workout1Overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, position);
                }
            });
            // Workout clicks pass the WorkoutInstance itself, while day and "more" clicks pass the
            // row position.
            viewHolder.workout1Container.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    listener.onWorkoutClick(workout1);
                }
            });
            visibleViews.add(viewHolder.workout1Container);
            visibleViews.add(viewHolder.workout1Divider);

            // If more than one workout exists
            int total = day.workouts.size();
            // A second workout row appears only when the day has at least two workouts.
            if (total > 1) {
                // Set up the second workout item view
                final WorkoutInstance workout2 = day.workouts.get(1);
                viewHolder.workout2Title.setText(workout2.name);
                if (workout2.completed) {
                    viewHolder.workout2Title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_small, 0, 0, 0);
                } else {
                    viewHolder.workout2Title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                viewHolder.workout2Overflow.setTag(workout2);
                viewHolder.workout2Overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupMenu(view, position);
                    }
                });
                viewHolder.workout2Container.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        listener.onWorkoutClick(workout2);
                    }
                });
                visibleViews.add(viewHolder.workout2Container);
                visibleViews.add(viewHolder.workout2Divider);
            }

            // And the more item if there's more than 2 workouts
            if (total > 2) {
                // Show the 3rd view as the "more" view
                viewHolder.workoutMoreTitle.setText(context.getString(R.string.view_all_workouts, total - 2));
                // The label counts the workouts not shown. For example, a day with 5 workouts
                // shows the first two and "more" with 3.
                viewHolder.workoutMoreContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMoreClick(position);
                    }
                });
                visibleViews.add(viewHolder.workoutMoreContainer);
                visibleViews.add(viewHolder.workoutMoreDivider);
            }
            AgendaViewHolder.setViewsVisibility(View.VISIBLE, visibleViews.toArray(new View[0]));
        }

        // Scrolling back up never animates again, because only positions above the saved maximum
        // qualify.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            convertView.startAnimation(animation);
            lastAnimatedPosition = position;
        }

        return convertView;
    }

    /**
     * Started means a non-null, positive started value. For a started or completed workout,
     * rescheduling and doing it now are hidden and continue tracking is shown; otherwise the items
     * keep their visibility from the menu resource.
     */
    public static void configureMenu(WorkoutInstance workout, PopupMenu popup) {
        boolean started = workout.started != null && workout.started > 0;
        boolean completed = workout.completed;

        MenuItem reschedule = popup.getMenu().findItem(R.id.menu_reschedule);
        MenuItem doNow = popup.getMenu().findItem(R.id.menu_do_now);
        MenuItem continueTracking = popup.getMenu().findItem(R.id.continue_tracking);

        if (started || completed) {
            reschedule.setVisible(false);
            doNow.setVisible(false);
            continueTracking.setVisible(true);
        }
    }

    protected void showPopupMenu(View anchor, int dayPosition) {
        // The anchor is an overflow view whose tag getView set to that row's WorkoutInstance.
        final WorkoutInstance workout = (WorkoutInstance) anchor.getTag();
        PopupMenu popup = new PopupMenu(context, anchor);
        // Inflates a new menu every time, so configureMenu always starts from the resource's
        // default visibility.
        popup.getMenuInflater().inflate(R.menu.popup_agenda_menu, popup.getMenu());
        AgendaAdapter.configureMenu(workout, popup);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns true whether or not a listener exists, so the click counts as handled
                // either way.
                if (listener != null) {
                    listener.onWorkoutMenuItemClick(menuItem, menuItem.getItemId(), workout);
                }
                return true;
            }
        });
        popup.show();
    }
}
