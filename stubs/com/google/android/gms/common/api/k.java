// Stand-in for Play services GoogleApiClient.Builder (obfuscated k): the fields the app fills in by hand.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class k {
    /** Account to sign in, or null. */
    public Account a;
    /** Scopes asked for. */
    public final Set<Scope> b = new HashSet<Scope>();
    public final Context c;
    /** APIs and their options. */
    public final Map<Api, Object> d = new HashMap<Api, Object>();
    /** Activity for an auto-managed client, or null. */
    public FragmentActivity e;
    /** Auto-manage id, -1 for none. */
    public int f = -1;
    /** Loader id, -1 for none. */
    public int g = -1;
    /** Listener for failures nobody resolves, or null. */
    public OnConnectionFailedListener h;
    public Looper i;
    /** Passed through to the client unchanged. */
    public Object j;
    public final Set<ConnectionCallbacks> k = new HashSet<ConnectionCallbacks>();
    public final Set<OnConnectionFailedListener> l = new HashSet<OnConnectionFailedListener>();

    public k(Context context) {
        c = context;
        i = context.getMainLooper();
    }

    /** The client settings: here just the account. */
    public final Account a() {
        return a;
    }
}
