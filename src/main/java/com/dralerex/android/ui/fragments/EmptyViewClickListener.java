package com.dralerex.android.ui.fragments;

import android.view.View;

/**
 * Forwards clicks on the empty view to the fragment.
 */
final class EmptyViewClickListener implements View.OnClickListener {
    final GridFragment fragment;


    EmptyViewClickListener(GridFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * onEmptyViewClick does nothing unless a subclass overrides it.
     */
    @Override
    public final void onClick(View v) {
        fragment.onEmptyViewClick();
    }
}
