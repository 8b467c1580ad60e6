/*
 * Host callbacks from UnscheduleOptionsFragment: the chosen option with its workout instance id,
 * and dismissal.
 */
package com.dralerex.android.ui.fragments;

public interface DeleteMethodListener {

    public void onDeleteChoice(int choice, int workoutInstanceId);

    public void onUnscheduleDismissed();
}
