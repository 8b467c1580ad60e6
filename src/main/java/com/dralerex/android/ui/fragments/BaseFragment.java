/*
 * Abstract base fragment that sends analytics events through the application object and
 * unregisters itself from the application bus in onDestroy; createIntentFilter returns null unless
 * a subclass overrides it.
 */
package com.dralerex.android.ui.fragments;

import android.support.v4.app.Fragment;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.ObservingLoader;

public abstract class BaseFragment extends Fragment implements ObservingLoader {

	public final void trackEvent(AnalyticsEvent event) {
		HeavyApplication app = (HeavyApplication) getActivity().getApplication();
		app.trackEvent(event);
	}

	@Override
	public String createIntentFilter() {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		HeavyApplication.getBus(getActivity()).unregister(this);
	}
}
