package com.dralerex.android.ui.widget;

/**
 * Told when the user (or code) selects an item of a {@link SpinnerView}.
 */
public interface SpinnerSelectionListener {

    public void onItemSelected(SpinnerView<?> spinner, int position);
}
