/*
 * Host contract for ProfileEntryFragment, which passes its current date with each request.
 */
package com.dralerex.android.ui.fragments;

public interface ProgressProfileEntryCallbacks {

    void onPrimaryAction(Integer date);

    void onEntrySaved(Integer initialDate, int weight, String photoPath);

    void onDeleteEntry(Integer date, String photoUri);

    void onEntryViewRequested(Integer date);
}
