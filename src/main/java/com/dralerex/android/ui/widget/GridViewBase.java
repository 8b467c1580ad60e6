package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header rows above its items. Headers are added to {@link #headerItems}
 * before an adapter is set (or while a {@link WrappedListAdapter} is set, followed by a change
 * notification); with headers, the grid's adapter is a {@link WrappedListAdapter} around the one
 * given to {@link #setAdapter(ListAdapter)}.
 */
public class GridViewBase extends GridView {

    public List<HeaderItem> headerItems = new ArrayList<HeaderItem>();

    private int numColumns = AUTO_FIT;

    public GridViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!headerItems.isEmpty()) {
            WrappedListAdapter wrapped = new WrappedListAdapter(headerItems, adapter);
            int columns = getNumColumnsCompat();
            if (columns > 1) {
                wrapped.setNumColumns(columns);
            }
            super.setAdapter(wrapped);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof WrappedListAdapter && numColumns > 0) {
            ((WrappedListAdapter) adapter).setNumColumns(numColumns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof WrappedListAdapter) {
            ((WrappedListAdapter) adapter).setNumColumns(getNumColumnsCompat());
        }
    }

    /**
     * Removes the header row holding the given view.
     */
    public void removeHeader(View v) {
        for (int i = 0; i < headerItems.size(); i++) {
            if (headerItems.get(i).view == v) {
                ListAdapter adapter = getAdapter();
                if (adapter instanceof WrappedListAdapter) {
                    ((WrappedListAdapter) adapter).removeHeader(v);
                } else {
                    headerItems.remove(i);
                }
                return;
            }
        }
    }

    private int getNumColumnsCompat() {
        int columns = getNumColumns();
        if (columns > 0) {
            return columns;
        }
        return numColumns > 0 ? numColumns : 1;
    }
}
