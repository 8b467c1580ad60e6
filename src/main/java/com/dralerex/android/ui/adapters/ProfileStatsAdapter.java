/*
 * setEntries copies the entries into the item list, and also into originalItems when that exists,
 * and sorts them there. getView formats each entry's date and converted weight into a recycled
 * row. The overflow menu's choice goes to the MenuItemListener with the position and id.
 */
package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.data.ProfileStatsEntry;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

/**
 * Body-progress entries: date, weight and an overflow menu (delete) whose choice goes to the
 * listener. Entries are kept sorted by date, newest first unless ascending is set.
 */
public final class ProfileStatsAdapter extends FilterableArrayAdapter<ProfileStatsEntry> {

    /** true: oldest first. */
    public boolean ascending = false;

    private final LayoutInflater inflater;
    private final MenuItemListener listener;
    /**
     * The date format uses the default locale's medium style.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final NumberFormat weightFormat = NumberFormat.getInstance();

    public ProfileStatsAdapter(Context context, MenuItemListener listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        weightFormat.setMaximumFractionDigits(1);
    }

    /**
     * Replaces all entries, sorted in the current order.
     */
    public void setEntries(List<ProfileStatsEntry> entries) {
        // Both lists are replaced under the superclass lock, so no reader sees one updated and the
        // other not.
        synchronized (lock) {
            // originalItems is filled only when it exists. It receives the same entries and the
            // same order as items.
            if (originalItems != null) {
                originalItems.clear();
                originalItems.addAll(entries);
                // The order follows ascending as it is at this call. Changing ascending later
                // takes effect only at the next setEntries.
                Collections.sort(originalItems, ProfileStatsEntry.getComparator(ascending));
            }
            items.clear();
            items.addAll(entries);
            Collections.sort(items, ProfileStatsEntry.getComparator(ascending));
        }
        // Observers are notified once, after the lock is released.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_profile_stats, parent, false);
        }
        final ProfileStatsEntry entry = getItem(position);

        TextView dateText = (TextView) view.findViewById(android.R.id.text1);
        // A null date leaves the date text empty; otherwise DateHelper.toDate converts it before
        // formatting.
        dateText.setText(entry.date != null ? dateFormat.format(DateHelper.toDate(entry.date)) : null);

        TextView weightText = (TextView) view.findViewById(android.R.id.text2);
        if (entry.weight != null) {
            // intValue drops any fraction before conversion, so a stored 70.9 is converted as 70.
            // The result is then shown with at most one decimal, followed by the unit label.
            float weight = WeightUnits.toDisplayWeight(context, Float.valueOf(entry.weight.intValue()));
            weightText.setText(weightFormat.format(weight) + " " + WeightUnits.getWeightUnitLabel(context));
        } else {
            // The text is cleared explicitly so a recycled row does not keep the previous entry's
            // weight.
            weightText.setText(null);
        }

        View overflow = view.findViewById(R.id.overflow);
        // Keeps the overflow from taking the row's focus and clicks.
        overflow.setFocusable(false);
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.getMenuInflater().inflate(R.menu.popup_profile_stats, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (listener != null) {
                            // The position was captured at bind time, but getItemId is called only
                            // when the menu item is chosen.
                            listener.onItemMenuClick(item, position, getItemId(position), item.getItemId());
                        }
                        // The click counts as handled even when no listener is set.
                        return true;
                    }
                });
                popup.show();
            }
        });
        return view;
    }
}
