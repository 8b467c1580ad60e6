/*
 * Negative-button handler of the delete-exercise dialog; it only dismisses, leaving the exercise
 * in place.
 */
package com.dralerex.android;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final DeleteExerciseDialogFragment fragment;

	DismissClickListener(DeleteExerciseDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
