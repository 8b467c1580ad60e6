/*
 * Close-button handler for the fallback Play services error dialog: it logs the unresolved error
 * code, resets the LoginActivity sign-in state to 0 and dismisses the dialog.
 */
package com.dralerex.android;

import android.content.DialogInterface;
import android.util.Log;

final class ErrorClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogFragment fragment;
    final int error;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Log.e("ErrorDialog", (new StringBuilder("Google Play services error could not be resolved: ")).append(error).toString());
        ((LoginActivity)fragment.getActivity()).setSignInState(0);
        dialogInterface.dismiss();
    }

    ErrorClickListener(ErrorDialogFragment fragment, int error) {
    	this.fragment = fragment;
    	this.error = error;
    }
}
