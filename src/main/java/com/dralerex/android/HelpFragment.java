/*
 * Fragment that shows the static help layout, inflated without attaching it so the fragment
 * manager can add it to the container.
 */
package com.dralerex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerex.android.ui.fragments.BaseFragment;

public final class HelpFragment extends BaseFragment {
	
	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View layout = inflater.inflate(R.layout.activity_help, container, false);
    	return layout;
    }
	
	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
