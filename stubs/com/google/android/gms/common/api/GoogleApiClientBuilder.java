// Stand-in for Play services GoogleApiClient.Builder: the fields the app fills in by hand.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoogleApiClientBuilder {
    /** Account to sign in, or null. */
    public Account account;
    /** Scopes asked for. */
    public final Set<Scope> scopes = new HashSet<Scope>();
    public final Context context;
    /** APIs and their options. */
    public final Map<Api, Object> apis = new HashMap<Api, Object>();
    /** Activity for an auto-managed client, or null. */
    public FragmentActivity activity;
    /** Auto-manage id, -1 for none. */
    public int autoManageId = -1;
    /** Loader id, -1 for none. */
    public int loaderId = -1;
    /** Listener for failures nobody resolves, or null. */
    public OnConnectionFailedListener unresolvedConnectionFailedListener;
    public Looper looper;
    /** Passed through to the client unchanged. */
    public Object passedToClient;
    public final Set<ConnectionCallbacks> connectionCallbacks = new HashSet<ConnectionCallbacks>();
    public final Set<OnConnectionFailedListener> connectionFailedListeners = new HashSet<OnConnectionFailedListener>();

    public GoogleApiClientBuilder(Context context) {
        this.context = context;
        looper = context.getMainLooper();
    }

    /** The client settings: here just the account. */
    public final Account buildClientSettings() {
        return account;
    }
}
