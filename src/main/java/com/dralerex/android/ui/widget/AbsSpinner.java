package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/**
 * {@link SpinnerView} over any SpinnerAdapter; selection is set with setSelection(int) or
 * setSelection(int, boolean animate).
 */
public abstract class AbsSpinner extends SpinnerView<SpinnerAdapter> {

    public AbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
