/*
 * Welcome screen with sign-in and not-now buttons; each button is forwarded to the hosting
 * activity as a WelcomeListener call.
 */
package com.dralerex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerex.android.ui.fragments.BaseFragment;

public final class WelcomeFragment extends BaseFragment implements View.OnClickListener {

    private WelcomeListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement WelcomeListener, or this cast throws ClassCastException while
        // the fragment is attaching.
        listener = (WelcomeListener) activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcome, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // The fragment itself handles both clicks and tells them apart by the clicked view's id.
        view.findViewById(R.id.btn_signin).setOnClickListener(this);
        view.findViewById(R.id.btn_notnow).setOnClickListener(this);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                listener.onSignIn();
                break;

            case R.id.btn_notnow:
                listener.onNotNow();
                break;
        }
    }
}
