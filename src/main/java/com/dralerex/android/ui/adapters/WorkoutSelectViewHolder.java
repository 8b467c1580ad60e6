/*
 * Holds one selection row's title, subtitle and checkbox views, looked up once when the row is
 * inflated so that later binds reuse them through the view's tag.
 */
package com.dralerex.android.ui.adapters;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dralerex.android.R;

public final class WorkoutSelectViewHolder {
    /**
     * The adapter that created this holder.
     */
    final WorkoutSelectAdapter adapter;
    TextView titleView;
    TextView subtitleView;
    CompoundButton checkBox;

    WorkoutSelectViewHolder(WorkoutSelectAdapter adapter, View viewParent) {
        this.adapter = adapter;

        titleView = (TextView) viewParent.findViewById(R.id.text1);
        subtitleView = (TextView) viewParent.findViewById(R.id.text2);
        // Typed as CompoundButton, so any checkable view with this id works.
        checkBox = (CompoundButton) viewParent.findViewById(R.id.selected);
    }
}
