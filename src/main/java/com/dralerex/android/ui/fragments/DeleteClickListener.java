/*
 * Positive-button handler for the delete confirmation dialog: it hands the exercise to the hosting
 * activity's delete callback, then closes the dialog.
 */
package com.dralerex.android.ui.fragments;

import android.content.DialogInterface;

import com.dralerex.android.data.Exercise;

/**
 * Used to delete an exercise
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {

    final ExerciseDeleteDialog fragment;

    final Exercise exercise;

    DeleteClickListener(ExerciseDeleteDialog fragment, Exercise exercise) {
        this.fragment = fragment;
        this.exercise = exercise;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is the activity cast in ExerciseDeleteDialog.onAttach.
        fragment.listener.deleteExercise(exercise);
        dialog.dismiss();
    }
}
