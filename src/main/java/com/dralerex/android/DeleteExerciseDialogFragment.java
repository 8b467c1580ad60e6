/*
 * Confirmation dialog for removing one workout-instance exercise, identified by the id kept in its
 * arguments.
 */
package com.dralerex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class DeleteExerciseDialogFragment extends DialogFragment {
	/**
	 * Keeping the id in the arguments bundle rather than a field lets it survive when the system
	 * recreates the fragment through the empty public constructor.
	 */
	public static DeleteExerciseDialogFragment newInstance(int workoutInstanceExerciseId) {
		DeleteExerciseDialogFragment fragment = new DeleteExerciseDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id", workoutInstanceExerciseId);
		fragment.setArguments(args);
		return fragment;
	}

	public DeleteExerciseDialogFragment() {}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If the key is missing, getInt returns 0.
		int id = getArguments().getInt("id");
		return new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom_Destructive)
	        .setTitle(R.string.remove_exercise)
	       	.setMessage(R.string.remove_exercise_dialog_msg)
	        .setPositiveButton(R.string.remove, new DeleteExerciseClickListener(this, id))
	        .setNegativeButton(R.string.cancel, new DismissClickListener(this))
	        .create();
	}
}
