/*
 * Shows a one-button alert dialog with the workout card help text. Pressing the button stores true
 * under "on_the_fly_hint" in AppPreferences and then dismisses the dialog.
 */
package com.dralerex.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;

/**
 * A simple {@link DialogFragment} which displays the workout card help text and remembers that
 * the hint was seen.
 */
public final class WorkoutCardHelpDialogFragment extends DialogFragment {

    public WorkoutCardHelpDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.workout_card_help_text)
                .setPositiveButton(R.string.got_it_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() returns null once the fragment is detached, so a late
                        // click skips the preference write. The dialog is still dismissed either
                        // way.
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            final AppPreferences preferences =
                                    AppPreferences.getInstance(activity);
                            preferences.putBoolean("on_the_fly_hint", true);
                        }

                        dialog.dismiss();
                    }
                })
                .create();
    }
}
