// Stand-in for the Play services GoogleApiClient implementation.
// Signs in without any network: connecting succeeds when the device's AccountManager holds the
// named Google account; with none named (no account chosen yet), or one it does not hold, the
// failure listeners get SIGN_IN_REQUIRED with no resolution. Callbacks run on the client's looper.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GoogleApiClientImpl extends GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final Handler handler;
    private final Account account;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private boolean connecting;
    private int attempt;
    private String accountName;

    public GoogleApiClientImpl(Context context, Looper looper, Account account, Object passed,
              Map<Api, Object> apis, Set<ConnectionCallbacks> callbacks, Set<OnConnectionFailedListener> failedListeners,
              int clientId, int loaderId) {
        this.context = context;
        this.handler = new Handler(looper != null ? looper : context.getMainLooper());
        this.account = account;
        this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    private void finishConnect(int thisAttempt) {
        Account account;
        synchronized (this) {
            if (thisAttempt != attempt || !connecting) {
                return;
            }
            account = findAccount();
            connecting = false;
            connected = account != null;
            accountName = account != null ? account.name : null;
        }
        if (account != null) {
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected((Bundle) null);
            }
        } else {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    private Account findAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        for (Account held : accounts) {
            // With none named (no default account chosen yet) sign-in is required.
            if (account != null && account.name.equals(held.name)) {
                return held;
            }
        }
        return null;
    }

    @Override
    public final synchronized void disconnect() {
        attempt++;
        connecting = false;
        connected = false;
    }

    @Override
    public final synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public final synchronized boolean isConnecting() {
        return connecting;
    }

    /** The signed-in account's name, or null while not connected. */
    public final synchronized String getAccountName() {
        return connected ? accountName : null;
    }

    /** Forgets the signed-in account (clearDefaultAccount); the client is then disconnected. */
    public final synchronized void clearAccount() {
        accountName = null;
        disconnect();
    }
}
