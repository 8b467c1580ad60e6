package com.dralerex.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.R;

/**
 * Sign-out screen, shown while an account is signed in. It names the account and passes the
 * chosen sign-out to the host's LogoutListener.
 */
public final class LogoutFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Sign out and remove the user's data from this device (LogoutCommand), staying on sign-in.
   */
  private static final int ACTION_SIGN_OUT_AND_REMOVE = 1;
  /**
   * Sign out and go back to the schedule.
   */
  private static final int ACTION_SIGN_OUT = 0;

  private LogoutListener listener;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must implement LogoutListener, otherwise this cast throws.
    listener = (LogoutListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_logout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView accountView = (TextView) view.findViewById(R.id.account);
    accountView.setText(AppPreferences.getInstance(getActivity()).getAccountEmail());
    view.findViewById(R.id.btn_signout).setOnClickListener(this);
    view.findViewById(R.id.btn_signout_remove).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_signout:
        listener.onLogout(ACTION_SIGN_OUT);
        break;

      case R.id.btn_signout_remove:
        listener.onLogout(ACTION_SIGN_OUT_AND_REMOVE);
        break;
    }
  }
}
