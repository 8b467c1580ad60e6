/*
 * Asks the user to confirm deleting a workout and, on Delete, passes the workout id to the
 * activity's onWorkoutDeleteConfirmed; Cancel only dismisses. The id goes into the fragment
 * arguments in newInstance and is read back when the button is clicked. The activity must
 * implement WorkoutDetailsCallbacks, or the cast fails at click time.
 */
package com.dralerex.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dralerex.android.R;

public final class DeleteWorkoutDialogFragment extends DialogFragment {

    public static DeleteWorkoutDialogFragment newInstance(Integer id) {
        DeleteWorkoutDialogFragment instance = new DeleteWorkoutDialogFragment();

        Bundle args = new Bundle();
        // putInt unboxes the Integer, so a null id throws NullPointerException here.
        args.putInt("id", id);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom_Destructive)
                .setMessage(R.string.delete_this_workout_confirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Read from the arguments at click time, which survive fragment
                            // recreation; it is 0 if the key is absent.
                            Integer id = getArguments().getInt("id");
                            ((WorkoutDetailsCallbacks) activity).onWorkoutDeleteConfirmed(id);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

}
