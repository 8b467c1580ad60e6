/*
 * Positive-button handler of the delete-exercise dialog. It hands a
 * DeleteWorkoutInstanceExerciseRunnable for the stored id to DataProcessor.runProcess, then
 * dismisses the dialog.
 */
package com.dralerex.android;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.process.DeleteWorkoutInstanceExerciseRunnable;

final class DeleteExerciseClickListener implements DialogInterface.OnClickListener {
    final DeleteExerciseDialogFragment fragment;
    final int workoutInstanceExerciseId;

    DeleteExerciseClickListener(DeleteExerciseDialogFragment fragment, int workoutInstanceExerciseId) {
        this.fragment = fragment;
        this.workoutInstanceExerciseId = workoutInstanceExerciseId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity is null once the fragment is detached; in that case nothing is deleted, but
        // the dialog still closes.
        if (activity != null) {
            // The host must be a TrackingWorkoutActivity or this cast throws; only its application
            // context is passed on, so the runnable keeps no reference to the activity.
            TrackingWorkoutActivity trackingActivity = (TrackingWorkoutActivity) activity;
            DataProcessor.runProcess(new DeleteWorkoutInstanceExerciseRunnable(trackingActivity.getApplicationContext(), workoutInstanceExerciseId));
        }
        dialog.dismiss();
    }
}
