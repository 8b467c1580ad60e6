/*
 * Shows a confirmation dialog for deleting rows selected in a parent DragSortListFragment. The
 * selected ids travel in the fragment arguments, so they survive recreation. Delete hands the ids
 * to the parent's onRemoveItems and then closes its action mode if one is open; cancel only
 * dismisses.
 */
package com.dralerex.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralerex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks if the user really wants to delete the selected items.
 */
public final class ConfirmDeleteDialogFragment extends DialogFragment {

    public static ConfirmDeleteDialogFragment newInstance(List<Integer> positions) {
        ConfirmDeleteDialogFragment dialog = new ConfirmDeleteDialogFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        args.putIntegerArrayList("ids", (ArrayList<Integer>) positions);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Integer> ids = getArguments().getIntegerArrayList("ids");
        // Needs the dialog to be shown through a DragSortListFragment's child fragment manager, as
        // onActionItemClicked does, or this cast fails.
        final DragSortListFragment parentFragment = (DragSortListFragment) getParentFragment();

        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom_Destructive)
                .setMessage(R.string.are_you_sure_delete)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        parentFragment.onRemoveItems(ids);
                        if(parentFragment.actionMode != null) {
                            // Finishing the action mode clears the selection, and
                            // onDestroyActionMode then turns dragging back on.
                            parentFragment.actionMode.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }).create();
        return dialog;
    }
}
