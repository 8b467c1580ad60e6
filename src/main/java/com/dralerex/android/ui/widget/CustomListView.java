/*
 * ListViewWrapper that is always built on a ResourcesContextWrapper around the given context, with
 * listViewStyle as the default style attribute when no style is passed.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dralerex.android.ui.views.ResourcesContextWrapper;

public class CustomListView extends com.github.ui.list.view.ListViewWrapper {

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(new ResourcesContextWrapper(context), attrs, defStyle);
    }
}
