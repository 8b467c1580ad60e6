/*
 * Host contract receiving the date id of a tapped progress entry.
 */
package com.dralerex.android.ui.fragments;

public interface ProgressProfileFragmentCallbacks {

    public void onEntrySelected(Integer dateId);

}
