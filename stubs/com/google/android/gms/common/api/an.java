// Stand-in for the Play services lifecycle fragment (obfuscated an) that connects auto-managed
// clients while its activity is started and disconnects them when it stops.
package com.google.android.gms.common.api;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

public final class an extends Fragment {
    private static final String TAG = "GmsSupportLifecycleFragment";

    /** Started. */
    public boolean a;
    /** Resolving a failure. */
    public boolean b;
    /** Managed clients by id. */
    public final SparseArray<AutoManagedClient> c = new SparseArray<AutoManagedClient>();

    /** The activity's lifecycle fragment, added when missing. */
    public static an a(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        an fragment = (an) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new an();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        a = true;
        if (!b) {
            for (int i = 0; i < c.size(); i++) {
                c.valueAt(i).client.connect();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        a = false;
        for (int i = 0; i < c.size(); i++) {
            c.valueAt(i).client.disconnect();
        }
    }
}
