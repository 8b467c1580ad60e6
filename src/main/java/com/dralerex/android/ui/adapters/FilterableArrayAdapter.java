package com.dralerex.android.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ArrayAdapter clone with more public options.
 */
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {

    Context context;

    private ArrayFilter filter;

    /**
     * items is what the list shows. originalItems stays null until the first filter run, then
     * holds the unfiltered list.
     */
    public List<T> items;
    public ArrayList<T> originalItems;

    private LayoutInflater inflater;

    private int dropDownResource;

    private int itemResource;

    /**
     * Guards both lists, because the filter copies them on a background thread.
     */
    public final Object lock = new Object();

    private int textViewResourceId = 0;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called
     * whenever {@link #addAll(java.util.Collection)}, {@link #remove(Object)} or
     * {@link #clear()} is called.
     */
    public boolean notifyOnChange = true;

    public FilterableArrayAdapter(Context context) {
        init(context, new ArrayList<T>());
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param objects The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, List<T> objects) {
        init(context, objects);
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public final void addAll(Collection<? extends T> collection) {
        // Both lists change under the lock so a filter run never sees them out of step. The notify
        // happens outside the lock.
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.addAll(collection);
            }
            items.addAll(collection);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public final void remove(T object) {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.remove(object);
            }
            items.remove(object);
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes all elements from the list.
     */
    public final void clear() {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.clear();
            }
            items.clear();
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    /**
     * Any notify turns notifyOnChange back on. Setting it to false therefore only suppresses
     * notifications until the next one fires.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Private initializer used by constructors
     */
    private void init(Context context, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = 0;
        itemResource = 0;
        // The given list is kept as is, so later changes by the caller show in the adapter.
        items = objects;
        textViewResourceId = 0;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list is filtered or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, itemResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // An id of 0 means the whole inflated view must itself be a TextView.
            if (textViewResourceId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewResourceId);
            }
        } catch (ClassCastException e) {
            Log.e("CustomArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "CustomArrayAdapter requires the resource ID to be a TextView", e);
        }

        // CharSequence items are shown as is; anything else through toString, so a null item
        // throws here.
        T item = getItem(position);
        // Add item to view
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    /**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix. Each item that does not start with the supplied prefix
     * is removed from the list.</p>
     */
    public Filter getFilter() {
        // Created lazily and then reused, so all filtering goes through one ArrayFilter.
        if (filter == null) {
            filter = new ArrayFilter(this);
        }
        return filter;
    }

}
