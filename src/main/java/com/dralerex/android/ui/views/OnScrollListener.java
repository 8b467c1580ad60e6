package com.dralerex.android.ui.views;

/**
 * Listener that can be attached to an {@link ObservableScrollView}.
 */
public interface OnScrollListener {}
