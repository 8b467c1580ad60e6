/*
 * Asks the user to confirm deleting a schedule and reports the answer to the hosting activity.
 * newInstance stores the schedule's localId only when there is one, and onCreateDialog reads it
 * back with a default of -1. A missing id marks an on-the-fly schedule, which changes both the
 * message and the callback used. The on-the-fly path reads the workout id from the parent
 * fragment, so the dialog has to be shown through a fragment's child fragment manager.
 */
package com.dralerex.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dralerex.android.R;
import com.dralerex.android.data.Schedule;

public final class DeleteScheduleDialogFragment extends DialogFragment {

    public static DeleteScheduleDialogFragment newInstance(Schedule schedule) {
        DeleteScheduleDialogFragment instance = new DeleteScheduleDialogFragment();

        Bundle args = new Bundle();
        // A null schedule, or one with no localId, leaves "id" unset, so onCreateDialog gets -1.
        if (schedule != null && schedule.localId != null) {
            args.putInt("id", schedule.localId);
        }
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Integer id = getArguments().getInt("id", -1);
        // Any negative value counts as on-the-fly, so a stored negative localId would take that
        // path too; for example a null schedule gives -1 and onTheFly is true.
        final boolean onTheFly = id < 0;
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom_Destructive)
                .setMessage(onTheFly ? R.string.confirm_delete_onthefly : R.string.confirm_delete_schedule)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final FragmentActivity activity = getActivity();
                        // If the fragment is detached when the button is pressed, getActivity() is
                        // null and the confirmation is dropped.
                        if (activity != null) {
                            if (onTheFly) {
                                ((WorkoutDetailsCallbacks) activity).onOnTheFlyScheduleDeleteConfirmed(((BaseScheduleFragment) getParentFragment()).workout.localId);
                            } else {
                                ((WorkoutDetailsCallbacks) activity).onScheduleDeleteConfirmed(id);
                            }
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
