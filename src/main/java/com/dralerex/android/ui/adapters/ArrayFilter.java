/*
 * Filters a FilterableArrayAdapter's items by a case-insensitive prefix. An item matches when its
 * whole toString text, or any space-separated word in it, starts with the prefix. performFiltering
 * always works on a copy of the full list taken under the adapter's lock. publishResults then
 * replaces the adapter's visible items with the result and notifies the list.
 */
package com.dralerex.android.ui.adapters;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class ArrayFilter extends Filter {

    final FilterableArrayAdapter adapter;

    ArrayFilter(FilterableArrayAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence prefix) {
        FilterResults results = new FilterResults();

        // On the first filter run, the current items are saved as originalItems. Later runs then
        // start from the full list rather than from a previous filtered result.
        if (adapter.originalItems == null) {
            synchronized (adapter.lock) {
                adapter.originalItems = new ArrayList(adapter.items);
            }
        }

        // A null or empty prefix restores every original item.
        if (prefix == null || prefix.length() == 0) {
            ArrayList list;
            synchronized (adapter.lock) {
                list = new ArrayList(adapter.originalItems);
            }
            results.values = list;
            results.count = list.size();
        } else {
            String prefixString = prefix.toString().toLowerCase();

            ArrayList values;
            synchronized (adapter.lock) {
                values = new ArrayList(adapter.originalItems);
            }

            final int count = values.size();
            final ArrayList newValues = new ArrayList();

            for (int i = 0; i < count; i++) {
                final Object value = values.get(i);
                final String valueText = value.toString().toLowerCase();

                // First match against the whole, non-splitted value
                if (valueText.startsWith(prefixString)) {
                    newValues.add(value);
                } else {
                    // For example, the prefix "pre" matches "Bench Press" through the word "press"
                    // but does not match "Incline Bench".
                    final String[] words = valueText.split(" ");
                    final int wordCount = words.length;

                    // Start at index 0, in case valueText starts with space(s)
                    for (int k = 0; k < wordCount; k++) {
                        if (words[k].startsWith(prefixString)) {
                            newValues.add(value);
                            break;
                        }
                    }
                }
            }

            results.values = newValues;
            results.count = newValues.size();
        }

        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (List<Object>) results.values;
        // An empty result invalidates the data set instead of reporting a change; in both cases
        // items now holds the filtered list.
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

}
