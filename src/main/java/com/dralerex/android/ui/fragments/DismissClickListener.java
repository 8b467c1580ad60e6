/*
 * Negative-button handler for the delete confirmation dialog; it only closes the dialog and leaves
 * the exercise in place.
 */
package com.dralerex.android.ui.fragments;

import android.content.DialogInterface;

/**
 * Used to dismiss the dialog
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    final ExerciseDeleteDialog fragment;

    DismissClickListener(ExerciseDeleteDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
