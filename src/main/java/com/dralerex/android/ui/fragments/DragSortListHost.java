package com.dralerex.android.ui.fragments;

/**
 * Marker interface for activities hosting a DragSortListFragment.
 */
public interface DragSortListHost {}
