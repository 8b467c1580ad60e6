/*
 * Handles cancelling the Play services recovery dialog: it logs the cancel and resets sign-in
 * state to 0, assuming the host activity is a LoginActivity.
 */
package com.dralerex.android;

import android.content.DialogInterface;
import android.util.Log;

final class CancelListener implements DialogInterface.OnCancelListener {
    final ErrorDialogFragment fragment;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Log.e("ErrorDialog", "Google Play services resolution cancelled");
        ((LoginActivity)fragment.getActivity()).setSignInState(0);
    }

    CancelListener(ErrorDialogFragment fragment) {
    	this.fragment = fragment;
    }
}
