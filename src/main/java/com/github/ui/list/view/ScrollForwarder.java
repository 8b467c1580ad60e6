/*
 * Relays AbsListView scroll events to the owner's optional listener, then calls the owner's
 * onScrollChanged on every onScroll.
 */
package com.github.ui.list.view;

import android.widget.AbsListView;

/** Forwards scroll events to the scroll listener of the given {@link ListViewWrapper}. */
final class ScrollForwarder
        implements AbsListView.OnScrollListener {

    ScrollForwarder(ListViewWrapper listView) {
        this.owner = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The listener is read on each event, so replacing it on the owner takes effect
        // immediately.
        if (owner.onScrollListener != null) {
            owner.onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (owner.onScrollListener != null) {
            owner.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // Runs even when no listener is set, after any listener has seen the event.
        owner.onScrollChanged();
    }
    final ListViewWrapper owner;
}
