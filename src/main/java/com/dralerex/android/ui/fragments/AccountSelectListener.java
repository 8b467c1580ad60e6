/*
 * Callback through which the login screen hands back the chosen account name, which may be null.
 */
package com.dralerex.android.ui.fragments;

public interface AccountSelectListener {

  void onAccountSelected(String account);
}
