/*
 * Sets up process-wide services once when the app starts. These are an event bus, crash reporting,
 * default preferences, the analytics tracker and a SQLite-backed persistence provider for the
 * command bus. It then queues a full data load and, if sync is enabled, a sync. Other code reaches
 * the bus through getBus and sends analytics through trackScreen and trackEvent, and every event
 * is tagged with the current network type. setOptOut sends its own event before switching
 * analytics on or off.
 */
package com.dralerex.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import co.touchlab.android.superbus.SuperbusService;

import com.crashlytics.android.Crashlytics;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.superbus.BigSyncCommand;
import com.dralerex.android.superbus.GetAllDataCommand;

/**
 * Holds the app-wide bus, analytics tracker and persistence provider. getProvider() hands out the provider.
 */
public class HeavyApplication extends Application implements co.touchlab.android.superbus.c.PersistedApplication {
    /**
     * Read only in trackEvent, to work out the connection status dimension.
     */
    private ConnectivityManager connectivityManager;
    private com.google.android.gms.analytics.Tracker tracker;
    private com.squareup.otto.Bus bus;
    private co.touchlab.android.superbus.c.a.GsonSqlitePersistenceProvider persistenceProvider;

    public static com.squareup.otto.Bus getBus(Context context) {
        // Goes through the application context, so any Context from this app can be passed.
        return ((HeavyApplication)context.getApplicationContext()).bus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus = new com.squareup.otto.Bus();
        Crashlytics.start(this);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        AppPreferences.getInstance(this).initMetricDefault();
        initAnalytics();

        try {
            // Built before notifyStart and the command submissions that follow. If it cannot be
            // built, startup ends with a RuntimeException.
            persistenceProvider = new co.touchlab.android.superbus.c.a.GsonSqlitePersistenceProvider(
                    new WritableDatabaseProvider(this));
        } catch (co.touchlab.android.superbus.StorageException e) {
            throw new RuntimeException("Unable to create Gson Persistance Provider");
        }
        SuperbusService.notifyStart(this);
        co.touchlab.android.superbus.BusHelper.submitCommandAsync(this, new GetAllDataCommand());

        AppPreferences preferences = AppPreferences.getInstance(this);
        if (preferences.isSyncEnabled()) {
            // A stored last_sync_time of 0, or no value at all, passes true to mark the first
            // sync. Any other saved time passes false.
            boolean firstSync = preferences.preferences.getLong("last_sync_time", 0) == 0;
            co.touchlab.android.superbus.BusHelper.submitCommandAsync(this, new BigSyncCommand(firstSync));
        }
    }
    
    private void initAnalytics() {
        // Start the Google Analytics application
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics
                .getInstance(this);
        // The opt-out choice is applied before the tracker is created, and defaults to false when
        // nothing is stored.
        analytics.setAppOptOut(AppPreferences.getInstance(this).preferences.getBoolean("key_opt_out", false));
        tracker = analytics.newTracker(getString(R.string.ga_trackingId));
        tracker.advertisingIdCollection = true;
        String accountName = AppPreferences.getInstance(this).preferences.getString(
                "account_id", null);
        // The user id field is set only when account_id holds a non-empty value.
        if (!TextUtils.isEmpty(accountName)) {
            tracker.set("&uid", accountName);
        }
    }

    /**
     * Gets the default {@link com.google.android.gms.analytics.Tracker} for this
     * {@link android.app.Application}.
     * 
     * @return tracker
     */
    protected final synchronized com.google.android.gms.analytics.Tracker getTracker() {
        // Builds the tracker again if it is missing. The method is synchronized so that two
        // threads cannot both run initAnalytics.
        if (tracker == null) {
            initAnalytics();
        }
        return tracker;
    }

    public final void trackScreen(String name) {
        com.google.android.gms.analytics.Tracker tracker = getTracker();
        // &cd is the screen-name field. Tracker.set keeps it on the shared tracker, so later hits
        // also carry this name until it is changed.
        tracker.set("&cd", name);
        tracker.send(new com.google.android.gms.analytics.ScreenViewBuilder().build());
    }

    public final void trackEvent(AnalyticsEvent event) {
        com.google.android.gms.analytics.Tracker tracker = getTracker();
        com.google.android.gms.analytics.EventBuilder builder = new com.google.android.gms.analytics.EventBuilder();
        // Category and action are always sent and the label only when it is non-null. The event
        // value goes into custom dimension 1, not into the numeric event value.
        builder.set("&ec", event.category);
        builder.set("&ea", event.action);
        if (event.label != null) {
            builder.set("&el", event.label);
        }
        if (event.value != null) {
            builder.setCustomDimension(1, event.value);
        }
        String status;
        // Dimension 2 records the connection. No active network, or one that is neither connected
        // nor connecting, gives "No Connection". Wi-Fi gives "WiFi", and any other connected type
        // counts as "Cellular".
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null) {
            status = "No Connection";
        }
        else if (!network.isConnectedOrConnecting()) {
            status = "No Connection";
        }
        else {
            boolean isWiFi = network.getType() == ConnectivityManager.TYPE_WIFI;
            status = isWiFi ? "WiFi" : "Cellular";
        }
        builder.setCustomDimension(2, status);
        tracker.send(builder.build());
    }
    
    public final void setOptOut(boolean enabled) {
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics
                .getInstance(this);
        // The toggle event goes out before analytics.setAppOptOut(enabled) receives the new setting. That is
        // the same call that receives key_opt_out at startup.
        trackEvent(new AnalyticsEvent("Preference", "Toggle", "Opt-out",
                String.valueOf(enabled)));
        // Dispatches the pending hits before the opt-out setting changes.
        analytics.dispatcher.dispatch().dispatch();
        analytics.setAppOptOut(enabled);
    }

	@Override
	public final co.touchlab.android.superbus.c.PersistenceProvider getProvider() {
		// Set in onCreate, and construction failure throws there, so this is non-null once
		// onCreate has returned.
		return persistenceProvider;
	}
}
