/*
 * Caches the views of one agenda card so binding code can reach them without repeated lookups. The
 * card holds date, day and status text, two workout slots and a "more" slot, each with its own
 * container, title and divider. The two workout slots also have overflow icons. The constructor
 * finds every view once from the inflated row. The adapter back-reference supplies menuResId,
 * which decides whether the overflow icons start out visible.
 */
package com.dralerex.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.R;

/**
 * Agenda view holder.
 */
public final class AgendaViewHolder {

    final AgendaAdapter adapter;

    View cardContainer;

    TextView dateText;

    TextView dayText;

    TextView statusText;

    View workout1Container;

    View workout2Container;

    View workoutMoreContainer;

    TextView workout1Title;

    TextView workout2Title;

    TextView workoutMoreTitle;

    View workout1Divider;

    View workout2Divider;

    View workoutMoreDivider;

    ImageView workout1Overflow;

    ImageView workout2Overflow;

    AgendaViewHolder(AgendaAdapter adapter, View convertView) {
        this.adapter = adapter;
        cardContainer = convertView.findViewById(R.id.card_container);
        dateText = (TextView) convertView.findViewById(R.id.agenda_date);
        dayText = (TextView) convertView.findViewById(R.id.agenda_day);
        statusText = (TextView) convertView.findViewById(R.id.agenda_status);
        workout1Container = convertView.findViewById(R.id.agenda_workout1);
        workout2Container = convertView.findViewById(R.id.agenda_workout2);
        workoutMoreContainer = convertView.findViewById(R.id.agenda_workout_more);
        workout1Title = (TextView) convertView.findViewById(R.id.agenda_workout1_title);
        workout2Title = (TextView) convertView.findViewById(R.id.agenda_workout2_title);
        workoutMoreTitle = (TextView) convertView.findViewById(R.id.agenda_workout_more_title);
        workout1Divider = convertView.findViewById(R.id.agenda_workout1_divider);
        workout2Divider = convertView.findViewById(R.id.agenda_workout2_divider);
        workoutMoreDivider = convertView.findViewById(R.id.agenda_workout_more_divider);
        workout1Overflow = (ImageView) convertView.findViewById(R.id.agenda_workout1_overflow);
        workout2Overflow = (ImageView) convertView.findViewById(R.id.agenda_workout2_overflow);

        // A negative menuResId means the adapter has no popup menu, so both overflow icons are
        // hidden; nothing in this class makes them visible again.
        if (adapter.menuResId < 0) {
            workout1Overflow.setVisibility(View.GONE);
            workout2Overflow.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one visibility value to any number of views. For example,
     * setViewsVisibility(View.GONE, a, b) hides both views, and passing no views does nothing.
     */
    public static void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

}
