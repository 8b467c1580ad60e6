package com.dralerex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Drop-down spinner that reports selections to a {@link SpinnerSelectionListener}. T is the type
 * of its adapter.
 */
public abstract class SpinnerView<T extends SpinnerAdapter> extends Spinner {

    public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, MODE_DROPDOWN);
    }

    /**
     * Each selection, including the first one the spinner reports after its adapter is set, goes
     * to the listener with this spinner and the selected position.
     */
    public void setOnItemSelectedListener(final SpinnerSelectionListener listener) {
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(SpinnerView.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
