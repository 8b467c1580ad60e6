/*
 * Adds a public filter value and an enable flag, which subclasses such as ProfileStatsLoader read
 * when they load.
 */
package com.dralerex.android.broadcast;

import android.content.Context;

import java.util.List;

public abstract class FilterableListLoader<T, E> extends BroadcastLoader<List<T>> {

    public E filter;

    public boolean filterEnabled;

    public FilterableListLoader(Context context) {
        super(context);
    }

    @Override
    protected abstract String getTableName();
}
