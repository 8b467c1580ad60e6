package com.dralerex.android.ui.fragments;

/**
 * Implemented by the activity hosting LogoutFragment. Action 1 signs out and removes the user's
 * data from this device; any other action signs out and leaves the screen.
 */
public interface LogoutListener {

  void onLogout(int action);
}
