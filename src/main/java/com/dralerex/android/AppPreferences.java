/*
 * A single wrapper over the app's default SharedPreferences, built from the application context so
 * that it does not hold an activity. Each reader supplies its own default for its key. Most writes
 * use apply, which returns before the value reaches disk, while the current timer is written with
 * a synchronous commit. Login state rests on heavy_id, and clearAccount removes the account keys
 * and resets every sync timestamp to 0.
 */
package com.dralerex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

public final class AppPreferences {
    private static AppPreferences instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final boolean isLoggedIn() {
        // TextUtils.isEmpty counts both a missing (null) id and a blank id as logged out.
        return !TextUtils.isEmpty(getHeavyId());
    }

    /**
     * Sync with the server needs the whole stored account: the uuid (heavy_id) every command sends
     * and the account e-mail its auth token is fetched for. Both are written by LoginCommand and
     * removed by clearAccount.
     */
    public final boolean isSyncEnabled() {
        return isLoggedIn() && !TextUtils.isEmpty(getAccountEmail());
    }

    public final String getAccountEmail() {
        return preferences.getString("account_email", "");
    }

    /** Base URL of the app's server (ends with "/"); runs and tests point "server_url" at the stub server. */
    public final String getServerUrl() {
        return preferences.getString("server_url", "https://api.liftlog.example/v1/");
    }

    public final long getLastUserSyncTime() {
        return preferences.getLong("last_user_sync_time", 0);
    }

    /**
     * All six sync keys receive the same value; callers pass either the last full sync time or 0.
     */
    private void setSyncTimes(long time) {
        putLong("sync_w", time);
        putLong("sync_we", time);
        putLong("sync_wi", time);
        putLong("sync_wie", time);
        putLong("sync_wies", time);
        putLong("sync_e", time);
    }

    public final void setLastUserSyncTime(long lastUserSyncTime) {
        putLong("last_user_sync_time", lastUserSyncTime);
        // last_sync_time is written too, so getLastSyncTime and getLastUserSyncTime agree after
        // each full sync.
        putLong("last_sync_time", lastUserSyncTime);
        setSyncTimes(lastUserSyncTime);
    }

    /**
     * Written by setLastUserSyncTime after each full sync, and as 0 by LoginCommand and
     * clearAccount; 0 means the next sync is a first sync.
     */
    public final long getLastSyncTime() {
        return preferences.getLong("last_sync_time", 0);
    }

    public final boolean isLoginShown() {
        return preferences.getBoolean("login_shown", false);
    }

    public final boolean isContentDownloaded() {
        return preferences.getBoolean("downloaded_content", false);
    }

    public final int getTimerSeconds() {
        // 30 seconds until the user stores another value.
        return preferences.getInt("timer_seconds", 30);
    }

    public final boolean isRepeatTimer() {
        return preferences.getBoolean("repeat_timer", false);
    }

    public final String getHeavyId() {
        return preferences.getString("heavy_id", null);
    }

    public final boolean isMetric() {
        // Seeds the key on the first read, so the unit choice is fixed once and later locale
        // changes do not flip it.
        initMetricDefault();
        return preferences.getBoolean("METRIC", false);
    }

    public final void initMetricDefault() {
        if (!preferences.contains("METRIC")) {
            // Stored as metric unless the default locale's country is one of the three codes
            // checked below.
            putBoolean("METRIC", !usesImperialUnits());
        }
    }

    private static boolean usesImperialUnits() {
        try {
            final String country = Locale.getDefault().getCountry();
            return "US".equals(country) || "LR".equals(country) || "MM".equals(country);
        } catch (Exception e) {
            // Any failure while reading the locale falls back to imperial, so METRIC is stored as
            // false.
            return true;
        }
    }

    public final long getCurrentTimer() {
        return preferences.getLong("current_timer", 0);
    }

    public final void setCurrentTimer(long value) {
        // commit writes synchronously and reports success, unlike the apply-based setters; the
        // result is dropped here.
        commitLong("current_timer", value);
    }

    public final void clearAccount() {
        // putString with a null value removes the key, so getHeavyId returns null afterwards and
        // isLoggedIn becomes false.
        putString("heavy_id", null);
        putString("account_email", null);
        putString("account_name", null);
        putString("account_avatar", null);
        putLong("last_sync_time", 0L);
        setLastUserSyncTime(0);
        setSyncTimes(0);
    }

    public final long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    // Privates
    private synchronized boolean commitLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
