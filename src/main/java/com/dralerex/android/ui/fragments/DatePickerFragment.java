/*
 * Shows a date picker dialog opened at today's date and reports the picked date to its parent
 * fragment in DateHelper's int form. It has to be shown from a fragment that implements
 * DateSelectionListener, because onDateSet casts getParentFragment() to that interface.
 */
package com.dralerex.android.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.dralerex.android.analytics.DateHelper;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current moment and overwrites only year, month and day. The month stays
        // zero-based, as both the dialog and Calendar use it, so 0 means January.
        final Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);

        final int dateInt = DateHelper.toDateInt(date);
        ((DateSelectionListener) getParentFragment()).onDateSelected(dateInt);
    }
}
