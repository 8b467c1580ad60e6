/*
 * GridViewBase that is always built on a ResourcesContextWrapper around the given context, with
 * gridViewStyle as the default style attribute when no style is passed.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dralerex.android.ui.views.ResourcesContextWrapper;

public class CustomGridView extends GridViewBase {

    public CustomGridView(Context context) {
        this(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(new ResourcesContextWrapper(context), attrs, defStyle);
    }
}
