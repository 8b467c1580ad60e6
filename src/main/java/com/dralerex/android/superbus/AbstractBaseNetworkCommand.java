package com.dralerex.android.superbus;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import co.touchlab.android.superbus.a.BusHttpClient;
import co.touchlab.android.superbus.c.b.SqliteCommand;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.QueryParams;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.GoogleClientHelper;
import com.dralerex.android.network.CustomHttpClient;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * Runs one request for a subclass: headers, then fillParams, then DELETE, POST or GET on
 * getPath(), then processResponse and an analytics event. SQLException and JSONException from the
 * hooks are rethrown as PermanentException.
 */
public abstract class AbstractBaseNetworkCommand extends SqliteCommand {
	// Did we get canceled?
	private boolean mCancelled = false;

	// Default to POST requests for all commands
	protected boolean isPost() {
		return true;
	}

	// Default to not using DELETE requests
	protected boolean isDelete() {
		return false;
	}
	
	// Add headers via this method.
	protected void setHeaders(BusHttpClient httpClient) {
		// Do nothing by default.
	}

	@Override
	public void callCommand(Context appContext) throws PermanentException, TransientException {
		CustomHttpClient httpClient = new CustomHttpClient(AppPreferences.getInstance(appContext).getServerUrl());

		final String uuid = AppPreferences.getInstance(appContext).getHeavyId();
		if (!TextUtils.isEmpty(uuid)) {
			httpClient.addHeader("uuid", uuid);
		}

		String tag = this.getClass().getSimpleName();

		final String token = AppPreferences.getInstance(appContext).getAccountEmail();
		if (!TextUtils.isEmpty(token)) {
			// The stored token is not sent as is; the header carries whatever getAuthToken returns
			// for it.
			String freshToken = GoogleClientHelper.getAuthToken(appContext, token);
			httpClient.addHeader("token", freshToken);

			tag = this.getClass().getSimpleName();
		}

		// Runs after the uuid and token headers, so subclasses add to them.
		setHeaders(httpClient);

		QueryParams params = httpClient.newParams();

		try {
			fillParams(params, appContext);

			// fillParams has already run, but a cancelled command sends nothing, skips
			// processResponse and trackEvent, and returns without throwing.
			if (!mCancelled) {
				com.http.client.Response response = null;

				// DELETE is checked first, so a subclass returning true from isDelete gets DELETE
				// even though isPost still defaults to true.
				if (isDelete()) {
					response = httpClient.delete(getPath(), params);
				} else if (isPost()) {
					response = httpClient.post(getPath(), params);
				} else {
					response = httpClient.get(getPath(), params);
				}

				// In case the response did fail (like a 404), we'll throw the error that httpclient is holding onto
				httpClient.checkAndThrowError();

				if (response != null) {
					/* Authentication failed: broadcast AUTH_FAIL and give up on this command */
					if (response.getStatus() == 401) {

						// Listeners get AUTH_FAIL before the command fails with PermanentException.
						final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(appContext);
						Intent broadcast = new Intent("AUTH_FAIL");
						instance.sendBroadcast(broadcast);

						throw new PermanentException("Authentication failed");
					} else if (response.getStatus() == 503) {  // If we hit an API server that is in maintenance/down mode, just back off
						throw new TransientException("Maintenance mode");
					}

					processResponse(response, appContext);
				} else {
					throw new TransientException("No service/server not running");
				}

				// Only reached after processResponse returns normally.
				trackEvent(appContext);
			}
		} catch (SQLException e) {
			throw new PermanentException(e);
		} catch (JSONException e) {
			throw new PermanentException(e);
		}
	}

	abstract String getPath();
	
	abstract void fillParams(QueryParams params, Context appContext) throws PermanentException, SQLException;
	abstract void processResponse(com.http.client.Response response, Context appContext) throws SQLException, JSONException;

	private void trackEvent(Context appContext) {
		final AnalyticsEvent event = new AnalyticsEvent("App", "Sync", "Partial", null);
		((HeavyApplication) appContext.getApplicationContext()).trackEvent(event);
	}

	protected void cancel() {
		this.mCancelled = true;
	}
}
