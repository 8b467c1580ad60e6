/*
 * Runs the account screen. It picks a welcome, login or logout fragment, connects a Google API
 * client for the chosen account, and drives sign-in through a small state machine whose value
 * setSignInState passes on to the login fragment. onConnected queues login and profile commands on
 * the bus, and onConnectionFailed starts a resolution intent whose result comes back in
 * onActivityResult. A local LOGIN or AUTH_FAIL broadcast ends the flow in success or failure. The
 * client connects in onStart and disconnects in onStop, and the broadcast receiver is registered
 * and unregistered in the same pair.
 */
package com.dralerex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.GoogleClientHelper;
import com.dralerex.android.superbus.LoginCommand;
import com.dralerex.android.superbus.LogoutCommand;
import com.dralerex.android.superbus.UpdateUserCommand;
import com.dralerex.android.ui.fragments.AccountSelectListener;
import com.dralerex.android.ui.fragments.LoginFragment;
import com.dralerex.android.ui.fragments.LogoutFragment;
import com.dralerex.android.ui.fragments.LogoutListener;

public class LoginActivity extends ToolbarActivity implements
        com.google.android.gms.common.api.ConnectionCallbacks, com.google.android.gms.common.api.OnConnectionFailedListener,
        WelcomeListener, AccountSelectListener, LogoutListener {
    /**
     * Request code for the resolution intent, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 0;
    /**
     * Bundle key that carries signInState across recreation.
     */
    private static final String P_SIGN_IN_PROGRESS = "sign_in_progress";
    
    /**
     * When reAuth is true, onCreate shows a toast asking the user to log back in.
     */
    public static Intent createIntent(Context context, boolean reAuth) {
        return new Intent(context, LoginActivity.class)
                .putExtra("extra_re_auth", reAuth);
    }
    
    @Override
    protected final String getScreenName() {
        return "Login";
    }
    
    /*
     * Sign-in states, passed on to the login fragment.
     * STATE_SIGNING_IN - Connecting to Google.
     * STATE_IN_PROGRESS - The intent resolving a connection failure has been
     *     started and its result is awaited.
     * STATE_FAILED - Signing in failed.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGNING_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * Set only by authReceiver on a successful broadcast, just before the activity finishes.
     */
    private static final int STATE_SIGNED_IN = 3;
    private static final int STATE_FAILED = 4;
    /**
     * Saved in onSaveInstanceState and restored in onCreate. A fresh start leaves it at 0, which
     * is STATE_DEFAULT.
     */
    private int signInState;

    /*
     * Integer to track the error code returned when trying to connect.
     */
    private int errorCode;
    
    /**
     * Replaced in onAccountSelected by a client for the new account. onStart, onStop and the
     * callbacks always work on whichever client is current.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    
    /**
     * Both registered actions are judged only by the boolean SUCCESS extra, so any broadcast
     * without SUCCESS set to true counts as a failure.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                setSignInState(STATE_FAILED);
                return;
            }
            boolean result = intent.getBooleanExtra("SUCCESS", false);
            if (result) {
                setSignInState(STATE_SIGNED_IN);
                trackEvent(new AnalyticsEvent("Social", "Connect", "Sign-in", "Google"));
                finish();
            } else {
                setSignInState(STATE_FAILED);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colour 0 is fully transparent, so the action bar shows no background.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0));
        // The fragment is chosen only on a fresh start. After recreation the fragment manager
        // restores it, and only the sign-in state is brought back.
        if (savedInstanceState == null) {
            AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
            // On the first visit the welcome screen is shown and first_run is set to false. On
            // later visits the logout screen is shown when both the heavy id and the account email
            // are stored, and the login screen otherwise.
            if (!prefs.isLoginShown()) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new WelcomeFragment(), "WelcomeFragment")
                    .commit();
                AppPreferences.getInstance(getApplicationContext()).putBoolean("first_run", false);
            }
            else {
                boolean signedIn = !TextUtils.isEmpty(prefs.getHeavyId()) && !TextUtils.isEmpty(prefs.getAccountEmail());
                if (!signedIn) {
                    showLoginFragment();
                }
                else {
                    getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, new LogoutFragment(), "LogoutFragment")
                        .commit();
                }
            }
            // Written on every fresh start, whichever screen was shown.
            prefs.putBoolean("login_shown", true);
        } else {
            // Possibly restore the previous sign-in fragment and progress
            setSignInState(savedInstanceState.getInt(P_SIGN_IN_PROGRESS,
                    STATE_DEFAULT));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("extra_re_auth")) {
            Toast.makeText(this, R.string.please_log_back_in, Toast.LENGTH_LONG).show();
        }
        // Built for the stored account email but not connected until onStart.
        apiClient = GoogleClientHelper.buildGoogleApiClient(this, this, this,
                AppPreferences.getInstance(this).getAccountEmail());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state that the flow is in.
        outState.putInt(P_SIGN_IN_PROGRESS, signInState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // One receiver handles both the login action and AUTH_FAIL.
        IntentFilter filter = new IntentFilter("com.dralerex.android.action.LOGIN");
        filter.addAction("AUTH_FAIL");
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, filter);
        // Connects on every start, and the outcome arrives through onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // disconnect is called only when the client is connected, and the receiver is unregistered
        // whether or not it was.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    }

    // Connection callbacks
    @Override
    public final void onConnected(Bundle connectionHint) {
        // Any earlier state, including FAILED, moves to SIGNING_IN once the client connects.
        if (signInState != STATE_SIGNING_IN) {
            setSignInState(STATE_SIGNING_IN);
        }
        
        if (apiClient.isConnected()) {
            com.google.android.gms.common.api.GoogleApiClient client = apiClient;
            Context context = client.getContext();
            // The account name is used as the user id. A null name ends in FAILED below.
            String userId = com.google.android.gms.plus.Plus.AccountApi.getAccountName(client);
            boolean connected = userId != null;
            if (connected) {
                // check local authentication
                boolean authenticated = !TextUtils.isEmpty(AppPreferences.getInstance(context).getHeavyId());
                // if not authenticated, do it
                if (!authenticated) {
                    // A LoginCommand is queued only when no heavy id is stored. Users who are
                    // already authenticated skip it but still get the profile update below.
                    co.touchlab.android.superbus.BusHelper.submitCommandAsync(context, new LoginCommand(userId));
                }
                // get the user's Google+ person
                com.google.android.gms.plus.a.a.Person user = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(client);
                if (user != null) {
                    new StringBuilder("onConnected user Google id = ").append(user.getId());
                    // update the user's profile
                    co.touchlab.android.superbus.BusHelper.submitCommandAsync(context, new UpdateUserCommand(userId,
                            user));
                    // update the avatar
                    if (user.hasImage()) {
                        // The avatar URL is stored only when it is non-empty, so an empty URL
                        // leaves any earlier avatar in place.
                        String avatar = user.getImage().getUrl();
                        boolean hasAvatar = !TextUtils.isEmpty(avatar);
                        if (hasAvatar) {
                            AppPreferences.getInstance(context).putString("account_avatar", avatar);
                        }
                    }
                }
            } 
            // When an account name was found the state stays at SIGNING_IN, and the next change
            // comes from authReceiver or another callback.
            if (!connected) {
                setSignInState(STATE_FAILED);
            }
        }
    }

    // Connection failure callback
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        new StringBuilder("onConnectionFailed: ConnectionResult.getErrorCode() = ")
            .append(result.errorCode);

        // Error code 16 fails straight away, with no resolution and no dialog.
        if (result.errorCode == 16) {
            setSignInState(STATE_FAILED);
        } else if (signInState != STATE_IN_PROGRESS) {
            // Reached only when no resolution is already running, so repeated failures during one
            // are ignored. errorCode is kept for the error dialog.
            PendingIntent intent = result.resolution;
            errorCode = result.errorCode;
            // Failures in any state other than SIGNING_IN record errorCode but start nothing.
            if (signInState == STATE_SIGNING_IN) {
                if (intent != null) {
                    // This is a recoverable error, so start the intent to resolve it.
                    try {
                        // The state moves to IN_PROGRESS before the intent is launched, so that a
                        // failure arriving meanwhile is ignored.
                        setSignInState(STATE_IN_PROGRESS);
                        startIntentSenderForResult(intent.getIntentSender(),
                                REQUEST_CODE_RESOLVE_ERR, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        new StringBuilder("Sign in intent could not be sent: ")
                            .append(e.getLocalizedMessage());
                        // If the resolution cannot be sent, the state returns to signing in and
                        // apiClient.connect() is called again.
                        setSignInState(STATE_SIGNING_IN);
                        apiClient.connect();
                    }
                } else {
                    // With no resolution available, the flow fails and shows a dialog for the
                    // stored errorCode.
                    setSignInState(STATE_FAILED);
                    ErrorDialogFragment.newInstance(errorCode).show(
                            getSupportFragmentManager(), "ErrorDialog");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        new StringBuilder("onActivityResult result = ")
            .append(responseCode == Activity.RESULT_OK ? "okay" : "NOT okay");
        switch (requestCode) {
            // OK returns to signing in, anything else fails. apiClient.connect() is then called unless
            // apiClient.isConnecting() is true. Other request codes are ignored.
            case REQUEST_CODE_RESOLVE_ERR:
                if (responseCode == Activity.RESULT_OK) {
                    setSignInState(STATE_SIGNING_IN);
                } else {
                    setSignInState(STATE_FAILED);
                }
                if (!apiClient.isConnecting()) {
                    apiClient.connect();
                }
                break;
        }
    }

    // Connection callbacks
    @Override
    public final void onConnectionSuspended(int cause) {
        // Reconnects after any suspension, whatever the cause.
        apiClient.connect();
    }

    // AccountSelectListener callbacks
    @Override
    public final void onAccountSelected(String accountName) {
        // A null or empty account fails without touching the client. Otherwise the old client gets
        // disconnect() if isConnected() is true and is replaced by one built for the new account.
        if (!TextUtils.isEmpty(accountName)) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
            setSignInState(STATE_SIGNING_IN);
            apiClient = GoogleClientHelper.buildGoogleApiClient(this, this, this,
                    accountName);
            apiClient.connect();
        } else {
            setSignInState(STATE_FAILED);
        }
    }

    // LogoutListener callbacks
    @Override
    public final void onLogout(int action) {
        // The calls through apiClient run only when isConnected() is true. Local account data is cleared
        // either way.
        if (apiClient.isConnected()) {
            com.google.android.gms.plus.Plus.AccountApi.clearDefaultAccount(apiClient);
            com.google.android.gms.plus.Plus.AccountApi.revokeAccessAndDisconnect(apiClient).setResultCallback(new com.google.android.gms.common.api.ResultCallback() {
                @Override
                public final void onResult(com.google.android.gms.common.api.Result result) {
                    Status status = (Status) result;
                    new StringBuilder("revokeAccessAndDisconnect onResult status = ")
                        .append(status.statusCode);
                }
            });
        }
        AppPreferences.getInstance(getApplicationContext()).clearAccount();
        // Action 1 stays on this screen: it queues LogoutCommand and shows the login form. Any
        // other value skips LogoutCommand, starts the schedule screen on a rebuilt back stack and
        // finishes this one.
        if (action == 1) {
            co.touchlab.android.superbus.BusHelper.submitCommandAsync(getApplicationContext(), new LogoutCommand());
            showLoginFragment();
        }
        else {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(
                            ScheduleActivity.createIntent(this))
                    .startActivities();
            finish();
        }
        // The sign-out is tracked after either branch, including after finish().
        trackEvent(new AnalyticsEvent("Social", "Disconnect", "Sign-out",
                "Google"));
    }
    
    @Override
    public final void onNotNow() {
        // Leaves the screen without signing in.
        finish();
    }

    @Override
    public final void onSignIn() {
        // Called from the welcome screen. Unlike showLoginFragment, it slides the login form in.
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_left_in,
                    R.anim.slide_left_out)
                .replace(R.id.content, new LoginFragment(), "LoginFragment")
                .commit();
    }
    
    private void showLoginFragment() {
        // Swaps in the login form without animation. It is used on a fresh start with no stored
        // account and after a logout with action 1.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content, new LoginFragment(), "LoginFragment")
            .commit();
    }

    /**
     * Stores the state first and forwards it only when a fragment tagged LoginFragment is present.
     * With the welcome or logout screen showing, the value is only recorded.
     */
    final void setSignInState(int state) {
        signInState = state;
        LoginFragment fragment = (LoginFragment) getSupportFragmentManager()
                .findFragmentByTag("LoginFragment");
        if (fragment != null) {
            fragment.setState(signInState);
        }
    }
}
