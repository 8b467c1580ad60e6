package com.dralerex.android.ui.widget;

import android.view.View;
import android.widget.FrameLayout;

/**
 * One header row of a {@link GridViewBase}: the header view, the full-width container holding it,
 * the item the row stands for and whether the row can be selected.
 */
public class HeaderItem {

    public View view;
    public FrameLayout container;
    public Object data;
    public boolean selectable;
}
