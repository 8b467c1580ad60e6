// Stand-in for the Play services loader fragment: one client loader (GoogleApiClientLoader) per id.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public final class SupportLoaderLifecycleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
    private static final String TAG = "GmsSupportLoaderLifecycleFragment";

    /** Managed clients by loader id. */
    public final SparseArray<LoaderManagedClient> clients = new SparseArray<LoaderManagedClient>();

    /** The activity's loader fragment, added when missing. */
    public static SupportLoaderLifecycleFragment getInstance(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        SupportLoaderLifecycleFragment fragment = (SupportLoaderLifecycleFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SupportLoaderLifecycleFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** The loader for an id, or null. */
    public final GoogleApiClientLoader getClientLoader(int loaderId) {
        Loader<Object> loader = getLoaderManager().getLoader(loaderId);
        return loader instanceof GoogleApiClientLoader ? (GoogleApiClientLoader) loader : null;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new GoogleApiClientLoader(getActivity(), clients.get(id).client);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
