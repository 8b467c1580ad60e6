/*
 * Shows a Google Play services error. newInstance stores the error code and a dialog id of 0 as
 * arguments, and onCreateDialog reads them back. If the error is user-recoverable it builds Play
 * services' own dialog, and otherwise a plain alert with a close button; each path resets sign-in
 * state through its listener.
 */
package com.dralerex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class ErrorDialogFragment extends DialogFragment {
    public static ErrorDialogFragment newInstance(int errorCode) {
        ErrorDialogFragment errorFragment = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt("arg_id", 0);
        args.putInt("arg_error", errorCode);
        errorFragment.setArguments(args);

        return errorFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int errorCode = getArguments().getInt("arg_error");
        // newInstance only ever stores id 0, so other ids reach the default dialog only if
        // arguments are set another way.
        switch (getArguments().getInt("arg_id")) {
        case 0:
            if(com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            	return com.google.android.gms.common.GooglePlayServicesUtil
            		.getErrorDialog(errorCode, getActivity(), new CancelListener(this));
            }
            else{
            	return new AlertDialog.Builder(getActivity())
            		.setMessage(R.string.play_services_error)
            		.setPositiveButton(R.string.close, new ErrorClickListener(this, errorCode))
            		.create();
            }
        default:
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
