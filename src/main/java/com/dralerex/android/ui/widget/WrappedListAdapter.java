/*
 * Header rows come first in the position space, each taking numColumns positions of which only the
 * first shows the header's container; every later position maps to the wrapped adapter at that
 * position minus the header positions. The header list is the grid's own list, held by reference,
 * so removals here change the grid's list too. Column-count and header changes are announced
 * through dataSetObservable, which registerDataSetObserver joins with the wrapped adapter's own
 * observers.
 */
package com.dralerex.android.ui.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Adapter of a {@link GridViewBase} with header rows: each header takes one whole row (the header
 * in the first column, empty cells of the same height in the others), followed by the items of the
 * wrapped adapter. Filtering is handed on to the wrapped adapter.
 */
public class WrappedListAdapter implements WrapperListAdapter, Filterable {

    /** Notified when the header rows change. */
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    private final ListAdapter adapter;
    private final List<HeaderItem> headerItems;
    private int numColumns = 1;

    public WrappedListAdapter(List<HeaderItem> headerItems, ListAdapter adapter) {
        this.headerItems = headerItems;
        this.adapter = adapter;
    }

    /**
     * Values below 1 become 1, so the division and modulo by numColumns elsewhere never see zero.
     */
    public void setNumColumns(int numColumns) {
        if (numColumns < 1) {
            numColumns = 1;
        }
        // The grid calls this on every measure pass, so notifying only on a real change keeps
        // measuring from reporting a data change each time.
        if (this.numColumns != numColumns) {
            this.numColumns = numColumns;
            dataSetObservable.notifyChanged();
        }
    }

    /** Removes the header row of the given view; true if there was one. */
    public boolean removeHeader(View v) {
        for (int i = 0; i < headerItems.size(); i++) {
            if (headerItems.get(i).view == v) {
                headerItems.remove(i);
                dataSetObservable.notifyChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Example: 2 headers in a 3-column grid take positions 0 to 5, so item 0 of the wrapped
     * adapter sits at position 6.
     */
    private int getHeaderPositions() {
        return headerItems.size() * numColumns;
    }

    @Override
    public boolean isEmpty() {
        return (adapter == null || adapter.isEmpty()) && headerItems.isEmpty();
    }

    @Override
    public int getCount() {
        return getHeaderPositions() + (adapter != null ? adapter.getCount() : 0);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Any header makes this false, because the filler cells beside a header are always
        // disabled.
        if (adapter != null) {
            return headerItems.isEmpty() && adapter.areAllItemsEnabled();
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int headerPositions = getHeaderPositions();
        if (position < headerPositions) {
            // With 3 columns, position 3 is the first cell of header 1 and follows that header's
            // selectable flag, while position 4 is a filler cell and is disabled.
            return position % numColumns == 0 && headerItems.get(position / numColumns).selectable;
        }
        int adjPosition = position - headerPositions;
        if (adapter != null && adjPosition < adapter.getCount()) {
            return adapter.isEnabled(adjPosition);
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    @Override
    public Object getItem(int position) {
        int headerPositions = getHeaderPositions();
        if (position < headerPositions) {
            // Filler cells have no item, so callers get null for them.
            if (position % numColumns == 0) {
                return headerItems.get(position / numColumns).data;
            }
            return null;
        }
        int adjPosition = position - headerPositions;
        if (adapter != null && adjPosition < adapter.getCount()) {
            return adapter.getItem(adjPosition);
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    @Override
    public long getItemId(int position) {
        int headerPositions = getHeaderPositions();
        if (adapter != null && position >= headerPositions) {
            int adjPosition = position - headerPositions;
            if (adjPosition < adapter.getCount()) {
                return adapter.getItemId(adjPosition);
            }
        }
        // Header and filler cells, and positions past the end, report -1.
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headerPositions = getHeaderPositions();
        if (position < headerPositions) {
            // The header's own container is returned, never convertView, so the same view instance
            // is used each time this header row is bound.
            View headerContainer = headerItems.get(position / numColumns).container;
            if (position % numColumns == 0) {
                return headerContainer;
            }
            // An empty cell as high as the header fills the rest of the header's row.
            if (convertView == null) {
                convertView = new View(parent.getContext());
            }
            convertView.setVisibility(View.INVISIBLE);
            // The header's height is 0 until its container has been laid out, so a filler bound
            // earlier starts with no minimum height.
            convertView.setMinimumHeight(headerContainer.getHeight());
            return convertView;
        }
        int adjPosition = position - headerPositions;
        if (adapter != null && adjPosition < adapter.getCount()) {
            return adapter.getView(adjPosition, convertView, parent);
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    @Override
    public int getItemViewType(int position) {
        int headerPositions = getHeaderPositions();
        // The filler type equals the wrapped adapter's type count, one past its last type, which
        // is the extra type that getViewTypeCount adds.
        if (position < headerPositions) {
            // Header cells are never recycled into item views.
            return position % numColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : (adapter != null ? adapter.getViewTypeCount() : 1);
        }
        int adjPosition = position - headerPositions;
        if (adapter != null && adjPosition < adapter.getCount()) {
            return adapter.getItemViewType(adjPosition);
        }
        // Positions past the end get the header type, which the list never recycles.
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for the empty cells beside a header.
        return (adapter != null ? adapter.getViewTypeCount() : 1) + 1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers hear both header changes and the wrapped adapter's own changes;
        // unregisterDataSetObserver mirrors this.
        dataSetObservable.registerObserver(observer);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public Filter getFilter() {
        // Null when the wrapped adapter is not Filterable.
        if (adapter instanceof Filterable) {
            return ((Filterable) adapter).getFilter();
        }
        return null;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }
}
