package com.dralerex.android.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container of a grid header: measured as wide as the grid's content, not as one column.
 */
public class HeaderLayout extends FrameLayout {

    private final GridViewBase grid;

    public HeaderLayout(GridViewBase grid, Context context) {
        super(context);
        this.grid = grid;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        if (width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
