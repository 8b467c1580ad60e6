// Stand-in for the Play services lifecycle fragment that connects auto-managed
// clients while its activity is started and disconnects them when it stops.
package com.google.android.gms.common.api;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

public final class SupportLifecycleFragment extends Fragment {
    private static final String TAG = "GmsSupportLifecycleFragment";

    /** Started. */
    public boolean started;
    /** Resolving a failure. */
    public boolean resolvingFailure;
    /** Managed clients by id. */
    public final SparseArray<AutoManagedClient> clients = new SparseArray<AutoManagedClient>();

    /** The activity's lifecycle fragment, added when missing. */
    public static SupportLifecycleFragment getInstance(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        SupportLifecycleFragment fragment = (SupportLifecycleFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SupportLifecycleFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (!resolvingFailure) {
            for (int i = 0; i < clients.size(); i++) {
                clients.valueAt(i).client.connect();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        for (int i = 0; i < clients.size(); i++) {
            clients.valueAt(i).client.disconnect();
        }
    }
}
