package com.dralerex.android.broadcast;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Base for loaders that reload when a local broadcast names their table or METRIC_TOGGLE. The last
 * result is cached so it can be redelivered on restart.
 */
public abstract class BroadcastLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    private ContentChangeReceiver receiver = null;

    public BroadcastLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(data);
        }

        // Registered once and kept until onReset. A change while stopped still marks content
        // changed, so the next start reloads.
        if (receiver == null) {
            receiver = new ContentChangeReceiver(this);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, createIntentFilter());
        }

        if (takeContentChanged() || data == null) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        }
    }

    /**
     * Subclasses may add actions to this filter to listen for more tables.
     */
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(getTableName());
        intentFilter.addAction("METRIC_TOGGLE");
        return intentFilter;
    }

    @Override
    public void onContentChanged() {
        Log.d(getClass().getSimpleName(), "onContentChanged action = " + getTableName());
        super.onContentChanged();
    }

    @Override
    public void deliverResult(D data) {
        // Cached even while stopped so onStartLoading can redeliver it.
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    protected abstract String getTableName();

    @Override
    protected void onStopLoading() {
        // Cancels a running load but keeps the receiver and the cached data.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (data != null) {
            data = null;
        }

        // Stop monitoring for changes
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
