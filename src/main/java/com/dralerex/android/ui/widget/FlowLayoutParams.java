package com.dralerex.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dralerex.android.R;

/**
 * Layout params of a {@link FlowLayout} child: its position (set while measuring), an optional
 * spacing of its own and whether it starts a new line.
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams {

    /** Spacing value meaning "use the layout's spacing". */
    public static int NO_VALUE = -1;

    public int x;
    public int y;
    public int horizontalSpacing = NO_VALUE;
    public int verticalSpacing = NO_VALUE;
    public boolean newLine = false;

    public FlowLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public FlowLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
        try {
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, NO_VALUE);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, NO_VALUE);
            newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
        } finally {
            a.recycle();
        }
    }

    public FlowLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
