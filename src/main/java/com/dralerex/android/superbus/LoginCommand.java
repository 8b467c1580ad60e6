/*
 * Signs a user in by sending an auth token obtained for the email to "user/login" and treating a
 * UUID response body as success. processResponse saves the id, the email and zeroed sync times. It
 * then submits a BigSyncCommand synchronously and, only on success, a RegisterDeviceCommand with a
 * registration id. It always ends with a local ACTION_LOGIN broadcast whose EXTRA_SUCCESS flag
 * tells listeners the outcome.
 */
package com.dralerex.android.superbus;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.Command;

import com.http.client.QueryParams;
import com.http.client.Response;
import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.GoogleClientHelper;

import java.util.UUID;

public class LoginCommand extends AbstractBaseNetworkCommand {

    private static final String TAG = "LoginCommand";

    public static final String ACTION_LOGIN = "com.dralerex.android.action.LOGIN";
    public static final String EXTRA_SUCCESS = "SUCCESS";

    public LoginCommand() {
    }

    public LoginCommand(String email) {
        this.email = email;
    }

    protected String email;

    @Override
    String getPath() {
      return "user/login";
    }

    @Override
    void fillParams(QueryParams params, Context context) {
        // The token is fetched for email when the request is built; the no-argument constructor
        // leaves email null.
        String authToken = GoogleClientHelper.getAuthToken(context, email);
        params.add("token", authToken);
    }

    @Override
    void processResponse(Response response, Context context) {
        boolean success = false;
        try {
            success = saveUser(context, response);
          // This is submitted even when saveUser returned false, and before the device
          // registration.
          BusHelper.submitCommandSync(context, new BigSyncCommand(true));
          if (success) {
            BusHelper.submitCommandSync(context, new RegisterDeviceCommand(com.google.android.gms.b.GoogleCloudMessaging.getInstance(context).register()));
          }
        } catch (Exception e) {
            Log.e(TAG, "processResponse: error logging in", e);
        }
        sendBroadcast(context, success);
    }


    @Override
    public String logSummary() {
        return TAG;
    }

    @Override
    public boolean same(Command c) {
        if (c instanceof LoginCommand) {
            LoginCommand other = (LoginCommand) c;
            // TextUtils.equals treats two null emails as equal, so two commands without an email
            // match.
            return TextUtils.equals(this.email, other.email);
        } else {
            return false;
        }
    }

    private boolean saveUser(Context context, Response response) {
        String s = response.getBody();
        try {
            // A body that is not a UUID string, e.g. "error", makes fromString throw
            // IllegalArgumentException, and the method returns false without writing any
            // preferences.
            UUID uuid = UUID.fromString(s);
            AppPreferences settings = AppPreferences.getInstance(context);
            settings.putString("heavy_id", uuid.toString());
            settings.putString("account_email", email);
            settings.putLong("last_sync_time", 0L);
            settings.setLastUserSyncTime(0L);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void sendBroadcast(Context context, boolean success) {
        Intent i = new Intent(ACTION_LOGIN);
        i.putExtra(EXTRA_SUCCESS, success);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
