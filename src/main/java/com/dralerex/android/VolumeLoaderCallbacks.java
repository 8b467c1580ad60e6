/*
 * Connects the drawer header's weekly-volume display to a WeeklyVolumeLoader. Each restart from
 * AppBaseActivity.refreshDrawerSelection creates a loader for the activity, and the Float it
 * delivers goes straight to the header.
 */
package com.dralerex.android;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

final class VolumeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Float> {
    final AppBaseActivity activity;

    VolumeLoaderCallbacks(AppBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(final Loader<Float> loader, final Float data) {
        getClass().getSimpleName();
        new StringBuilder("mVolumeLoaderCallbacks onLoadFinished data = ").append(data);
        // drawerHeader is set in onContentViewSet and is not null-checked here, so the loader has
        // to finish after that binding.
        activity.drawerHeader.setVolume(data);
    }

    @Override
    public Loader<Float> onCreateLoader(int id, Bundle args) {
        return new WeeklyVolumeLoader(activity);
    }

    @Override
    public void onLoaderReset(final Loader<Float> loader) {}
}
