/*
 * Shows the app's preference screen and handles taps on three keyed preferences. The account entry
 * opens the login screen with a custom transition. The metric switch stores its state, broadcasts
 * "METRIC_TOGGLE" locally and records an analytics event. The opt-out switch passes its state to
 * the application. A local receiver for the login action is registered in onCreate, is
 * unregistered in onDestroy, and shows a toast with the login outcome.
 */
package com.dralerex.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AppVersion;

public final class SettingsFragment extends PreferenceFragment {

    private AppPreferences prefs;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "SUCCESS" extra counts as a failure and shows the retry
            // message.
            boolean success = intent.getBooleanExtra("SUCCESS", false);
            String toastMessage = success ? "Success!" : "Could not log in.  Try again later.";
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance(getActivity().getApplicationContext());

        addPreferencesFromResource(R.xml.preference_app);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter("com.dralerex.android.action.LOGIN"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the preference_app resource defining a "version" key, because findPreference
        // returns null for an unknown key.
        Preference version = findPreference("version");
        version.setSummary("v" + AppVersion.getVersionName(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting login broadcasts
        // once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Keys are compared case-insensitively. Returning true marks the click as handled, and
        // returning false lets the base class process it.
        if (preference.getKey().equalsIgnoreCase("account_name")) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().overridePendingTransition(R.anim.bottom_up_slow, R.anim.dim);
            return true;
        } else if (preference.getKey().equalsIgnoreCase("METRIC")) {
            Activity activity = getActivity();
            // The switch has already flipped its own checked state by the time this callback runs,
            // so this reads the new value.
            boolean metric = ((TwoStatePreference) preference).isChecked();
            // The value is stored before the broadcast, so any receiver of "METRIC_TOGGLE" that
            // reads this preference sees the new value.
            prefs.putBoolean("METRIC", metric);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("METRIC_TOGGLE"));

            AnalyticsEvent ev = new AnalyticsEvent("Preference", "Toggle", "Metric", String.valueOf(metric));
            ((HeavyApplication) getActivity().getApplicationContext()).trackEvent(ev);
            return true;
        } else if (preference.getKey().equalsIgnoreCase("key_opt_out")) {
            boolean optOut = ((TwoStatePreference) preference).isChecked();
            ((HeavyApplication) getActivity().getApplication()).setOptOut(optOut);
            return true;
        }
        return false;
    }
}
