package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Compact spinner whose drop-down list opens below another view, the drop-down anchor, and as wide
 * as that view; without an anchor it opens below the spinner itself.
 */
public class SkinnySpinner extends AbsSpinner {

    private View dropDownAnchor;

    public SkinnySpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public SkinnySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropDownAnchor(View anchor) {
        this.dropDownAnchor = anchor;
    }

    @Override
    public boolean performClick() {
        final View anchor = dropDownAnchor;
        if (anchor != null && anchor.getWidth() > 0) {
            // The list is placed relative to this spinner, so the offsets move it under the anchor.
            int[] anchorLocation = new int[2];
            int[] spinnerLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);
            getLocationInWindow(spinnerLocation);
            setDropDownHorizontalOffset(anchorLocation[0] - spinnerLocation[0]);
            setDropDownVerticalOffset(anchorLocation[1] + anchor.getHeight() - (spinnerLocation[1] + getHeight()));
            setDropDownWidth(anchor.getWidth());
        }
        return super.performClick();
    }
}
