/*
 * Builds a confirmation dialog for deleting one exercise. The exercise is stored as a Parcelable
 * in the fragment arguments by newInstance and read back in onCreateDialog, so a recreated
 * fragment still has it. The hosting activity, cast in onAttach, receives the delete through the
 * positive button's listener.
 */
package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralerex.android.R;
import com.dralerex.android.data.Exercise;

/**
 * Dialog asking the user to confirm deleting an exercise
 */
public final class ExerciseDeleteDialog extends DialogFragment {

    /**
     * Listener for when exercise is deleted.
     */
    OnExerciseDeleteListener listener;

    private static final String KEY = "id";

    public static ExerciseDeleteDialog newInstance(Exercise exercise) {
        ExerciseDeleteDialog fragment = new ExerciseDeleteDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY, exercise);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnExerciseDeleteListener.
        listener = (OnExerciseDeleteListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; a fragment created any other way has none here.
        final Exercise exercise = getArguments().getParcelable(KEY);

        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom_Destructive)
                .setTitle(getString(R.string.delete, exercise.name))
                .setMessage(R.string.delete_exercise_dialog_msg)
                .setPositiveButton(R.string.delete, new DeleteClickListener(this, exercise))
                .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                .create();
    }
}
