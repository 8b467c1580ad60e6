/*
 * Login screen that lists each com.google account on the device as a radio button and reports the
 * chosen name to the host activity. A state number, changed from outside through setState, decides
 * which views showState displays: 0 shows the account picker, 1 and 2 show progress, 3 shows
 * success, and 4 shows failure with a retry button. The next button either reports the selection
 * or, in the failure state, returns to the picker. The checked radio id is saved and restored
 * across recreation.
 */
package com.dralerex.android.ui.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralerex.android.R;

public final class LoginFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Takes values 0 to 4 as handled by showState; any other value leaves the views unchanged.
   */
  private int state;

  private View toolbar;

  private TextView titleView;
  private TextView subTitleView;

  private RadioGroup accountGroup;
  private View progressView;
  private TextView statusView;
  private View bodyView;
  private View privacyView;
  private View bottomBar;

  /**
   * Cast in onAttach, so an activity that does not implement AccountSelectListener fails there
   * with a ClassCastException.
   */
  private AccountSelectListener callback;
  private TextView nextButton;

  public LoginFragment() {
    state = 0;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    callback = (AccountSelectListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar = view.findViewById(R.id.toolbar);
    ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.elevation_4));

    titleView = (TextView) view.findViewById(R.id.title);
    titleView.setText(R.string.login_title);
    subTitleView = (TextView) view.findViewById(R.id.sub_title);
    subTitleView.setText(R.string.login_sub_title);
    statusView = (TextView) view.findViewById(R.id.status);
    bodyView = view.findViewById(R.id.body);
    accountGroup = (RadioGroup) view.findViewById(R.id.accounts);
    progressView = view.findViewById(R.id.progress);
    privacyView = view.findViewById(R.id.privacy);
    bottomBar = view.findViewById(R.id.bottom_bar);
    nextButton = (TextView) view.findViewById(R.id.btn_next);
    nextButton.setOnClickListener(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    AccountManager accountsManager = AccountManager.get(getActivity());
    Account[] googleAccounts = accountsManager.getAccountsByType("com.google");
    int length = googleAccounts.length;
    for (int i = 0; i < length; i++) {
      Account account = googleAccounts[i];
      // Each button's id is its array index, and only index 0 starts checked. onClick relies on id
      // equalling child position when it calls getChildAt.
      RadioButton button = createRadioButton(getActivity(), getResources(), i, i == 0, account.name);
      accountGroup.addView(button);
    }
    // Applies any state set before the views existed, since showState returned early at that time.
    showState();
    if (savedInstanceState != null) {
      final int selectedId;
      // A value of -1 means nothing was saved or no button was checked. The check is posted rather
      // than run immediately, so it happens after this setup finishes.
      if ((selectedId = savedInstanceState.getInt("state_selected_radio", -1)) >= 0) {
        accountGroup.post(new Runnable() {
          @Override
          public void run() {
            accountGroup.check(selectedId);
          }
        });
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores -1 when no button is checked.
    outState.putInt("state_selected_radio", accountGroup.getCheckedRadioButtonId());
  }

  @Override
  public void onClick(View v) {
    switch (state) {
      case 4: // failure
        // In failure the button acts as retry: it goes back to the picker without calling back.
        setState(0);
        break;
      default:
        if (callback != null) {
          int selected = accountGroup.getCheckedRadioButtonId();
          // Works because ids equal child positions. An id of -1 yields null, so the callback then
          // receives null.
          RadioButton view = (RadioButton) accountGroup.getChildAt(selected);
          CharSequence text = view != null ? view.getText() : null;
          callback.onAccountSelected(text != null ? text.toString() : null);
        }
        break;
    }
  }

  public void setState(int state) {
    this.state = state;
    showState();
  }

  private static void setViewsVisibility(int visibility, View... target) {
    for (View t : target) {
      // Visibility is only set when it differs from the current value.
      if (t.getVisibility() != visibility) {
        t.setVisibility(visibility);
      }
    }
  }

  private void showState() {
    new StringBuilder("showState state = ").append(state);
    // bottomBar is null until onViewCreated runs; the state is applied later from
    // onActivityCreated.
    if (bottomBar == null) {
      return;
    }
    switch (state) {
      case 0: // default
        titleView.setText(R.string.login_title);
        subTitleView.setText(R.string.login_sub_title);
        nextButton.setText(R.string.next);
        setViewsVisibility(View.VISIBLE, toolbar, bodyView, privacyView, bottomBar);
        setViewsVisibility(View.INVISIBLE, progressView, statusView);
        break;
      case 1: // signing in
      // State 2 shares the signing-in display with state 1.
      case 2:
        titleView.setText(R.string.signing_in);
        subTitleView.setText(R.string.login_sub_title_progress);
        setViewsVisibility(View.VISIBLE, toolbar, progressView);
        setViewsVisibility(View.INVISIBLE, bodyView, privacyView, bottomBar, statusView);
        break;
      case 3: // success
        // Title and subtitle keep their previous text; only the status line and the view
        // visibility change.
        statusView.setText(R.string.login_success);
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cloud_success, 0, 0);
        setViewsVisibility(View.INVISIBLE, toolbar, bodyView, privacyView,  bottomBar, progressView);
        setViewsVisibility(View.VISIBLE, statusView);
        break;
      case 4: // failure
        statusView.setText(R.string.login_fail);
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cloud_failure, 0, 0);
        // Case 0 restores the "next" label when retry returns to the picker.
        nextButton.setText(R.string.retry);
        setViewsVisibility(View.VISIBLE, statusView, bottomBar);
        setViewsVisibility(View.INVISIBLE, toolbar, bodyView, privacyView, progressView);
        break;
    }
  }

  /**
   * The id argument doubles as the child position that onClick uses for lookup.
   */
  private static RadioButton createRadioButton(Context context, Resources resources, int id, boolean checked, String text) {
    RadioButton radioButton = new RadioButton(context);
    radioButton.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    radioButton.setId(id);
    radioButton.setChecked(checked);
    radioButton.setTextColor(resources.getColorStateList(R.color.radio_text));
    // The size is already converted to pixels by getDimensionPixelSize, so the PX unit avoids
    // scaling it a second time.
    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_default));
    radioButton.setIncludeFontPadding(false);
    // Only the left padding is replaced. The right padding keeps its current value, and top and
    // bottom are set to zero.
    radioButton.setPadding(resources.getDimensionPixelOffset(R.dimen.padding_large), 0, radioButton.getPaddingRight(), 0);
    radioButton.setMinHeight(resources.getDimensionPixelSize(R.dimen.height_medium));
    radioButton.setText(text);
    return radioButton;
  }
}
