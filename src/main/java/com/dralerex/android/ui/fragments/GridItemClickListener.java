/*
 * Item click listener that passes the adapter view, position and id to GridFragment.onItemClick,
 * dropping the clicked child view.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards grid item clicks to the fragment.
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridFragment fragment;

    GridItemClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onItemClick(parent, position, id);
    }
}
