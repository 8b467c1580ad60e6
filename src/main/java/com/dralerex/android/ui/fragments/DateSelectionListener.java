/*
 * Receives a picked date from DatePickerFragment in DateHelper's int form.
 */
package com.dralerex.android.ui.fragments;

public interface DateSelectionListener {
    void onDateSelected(int dateInt);
}
