package com.dralerex.android.analytics;

import android.accounts.Account;
import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.google.android.gms.common.api.AutoManagedClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.LoaderManagedClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.SupportLifecycleFragment;
import com.google.android.gms.common.api.SupportLoaderLifecycleFragment;
import com.google.android.gms.common.internal.Preconditions;

import java.io.IOException;

/**
 * Gets GoogleApiClient and GoogleToken
 */
public final class GoogleClientHelper {

    static BackoffState retryState = new BackoffState();

    /**
     * Builds a client for the Plus API with its scopes plus plusScope, for the given account if
     * one is named. The path taken depends on builder.autoManageId and builder.loaderId.
     */
    public static com.google.android.gms.common.api.GoogleApiClient buildGoogleApiClient(final Context context,
                                         final com.google.android.gms.common.api.ConnectionCallbacks onConnLis,
                                         final com.google.android.gms.common.api.OnConnectionFailedListener onConnFailLis,
                                         final String accountName) {
        final com.google.android.gms.common.api.GoogleApiClientBuilder builder = new com.google.android.gms.common.api.GoogleApiClientBuilder(context);
        builder.connectionCallbacks.add(onConnLis);
        builder.connectionFailedListeners.add(onConnFailLis);

        final com.google.android.gms.common.api.Api plusApi = com.google.android.gms.plus.Plus.API;
        builder.apis.put(plusApi, null);
        builder.scopes.addAll(plusApi.defaultScopes);
        final Scope plusScope = com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN;
        builder.scopes.add(plusScope);
        // A null or empty accountName leaves the builder's account unset.
        if (!TextUtils.isEmpty(accountName))
        {
            builder.account = accountName == null ? null : new Account(accountName, "com.google");
        }
        // Throws if no API is registered. It cannot fail here because plusApi was just put into
        // builder.apis.
        Preconditions.checkArgument(!builder.apis.isEmpty(), "must call addApi() to add at least one API");

        com.google.android.gms.common.api.GoogleApiClient client;
        if (builder.autoManageId >= 0) {
            // client managed by a lifecycle fragment
            final SupportLifecycleFragment lifecycleFragment = SupportLifecycleFragment.getInstance(builder.activity);
            client = new GoogleApiClientImpl(builder.context.getApplicationContext(), builder.looper, builder.buildClientSettings(), builder.passedToClient,
                    builder.apis, builder.connectionCallbacks, builder.connectionFailedListeners, builder.autoManageId, -1);
            final int clientId = builder.autoManageId;
            final com.google.android.gms.common.api.OnConnectionFailedListener failedListener = builder.unresolvedConnectionFailedListener;
            Preconditions.checkNotNull(client, "GoogleApiClient instance cannot be null");
            // Throws if clientId is already registered, so each id maps to exactly one client.
            Preconditions.checkState(lifecycleFragment.clients.indexOfKey(clientId) < 0,
                    "Already managing a GoogleApiClient with id " + clientId);
            final AutoManagedClient managedClient = new AutoManagedClient(lifecycleFragment, clientId, client, failedListener);
            lifecycleFragment.clients.put(clientId, managedClient);
            if (lifecycleFragment.started && !lifecycleFragment.resolvingFailure) {
                client.connect();
            }
        } else if (builder.loaderId >= 0) {
            // client managed through a loader
            final SupportLoaderLifecycleFragment loaderFragment = SupportLoaderLifecycleFragment.getInstance(builder.activity);
            final int loaderId = builder.loaderId;
            com.google.android.gms.common.api.GoogleApiClientLoader existingEntry;
            // Reuses a client already held under loaderId, but only while the fragment is attached
            // to an activity.
            if (loaderFragment.getActivity() != null && (existingEntry = loaderFragment.getClientLoader(loaderId)) != null) {
                client = existingEntry.client;
            } else {
                client = null;
            }
            if (client == null) {
                client = new GoogleApiClientImpl(builder.context.getApplicationContext(), builder.looper, builder.buildClientSettings(), builder.passedToClient,
                        builder.apis, builder.connectionCallbacks, builder.connectionFailedListeners, -1, builder.loaderId);
            }
            final com.google.android.gms.common.api.OnConnectionFailedListener failedListener = builder.unresolvedConnectionFailedListener;
            Preconditions.checkNotNull(client, "GoogleApiClient instance cannot be null");
            Preconditions.checkState(loaderFragment.clients.indexOfKey(loaderId) < 0,
                    "Already managing a GoogleApiClient with id " + loaderId);
            final LoaderManagedClient managedClient = new LoaderManagedClient(client, failedListener, (byte) 0);
            loaderFragment.clients.put(loaderId, managedClient);
            // The loader is started only while attached.
            if (loaderFragment.getActivity() != null) {
                LoaderManager.enableDebugLogging(false);
                loaderFragment.getLoaderManager().initLoader(loaderId, null, loaderFragment);
            }
        } else {
            // This path passes builder.context itself, not its application context.
            client = new GoogleApiClientImpl(builder.context, builder.looper, builder.buildClientSettings(), builder.passedToClient,
                    builder.apis, builder.connectionCallbacks, builder.connectionFailedListeners, -1, -1);
        }
        return client;
    }

    /**
     * Blocks the calling thread while it sleeps between retries. retryState is static and is reset
     * after a success, so the backoff carries over only across failing calls. Example with a 1500 ms
     * start: the sleeps are 1500, 3000, 6000 ms and so on up to 1,536,000 ms, about 51 minutes in
     * total. After that comes one final attempt without a sleep. From then on, every IOException
     * in any call throws until a call succeeds.
     */
    public static String getAuthToken(final Context context, final String acctName) {

        final String str = "audience:server:client_id:"
                + "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        try {
            final String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(context, acctName, str);
            retryState = new BackoffState();
            return token;
        } catch (IOException e) {

            if(!retryState.retryAllowed) {
                throw new RuntimeException(e);
            }

            if (retryState.backoffMillis > BackoffState.allowedFailedWindow) {
                // backoff exceeded the allowed window, this is the last retry
                retryState.retryAllowed = false;
            } else if(retryState.backoffMillis > 0) {
                try {
                    Thread.sleep(retryState.backoffMillis);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e1);
                }
            }

            // Each retry doubles the delay. The 0 branch only applies if backoffMillis is 0, since
            // it starts at initialBackoffMillis.
            retryState.backoffMillis = retryState.backoffMillis == 0?
                    BackoffState.initialBackoffMillis : retryState.backoffMillis * 2L;

            // Each retry adds a stack frame. With a 1000 to 1999 ms start this means at most about
            // a dozen frames.
            return getAuthToken(context, acctName);
        } catch (com.google.android.gms.auth.GoogleAuthException e2) {
            e2.printStackTrace();
            throw new RuntimeException(e2);
        }
    }

}
