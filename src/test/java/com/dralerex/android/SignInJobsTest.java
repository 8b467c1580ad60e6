/*
 * Robolectric tests that drive sign-in from the launcher against the harness's stub server. Before
 * each test a device account is added. signIn walks the welcome and account steps and waits for
 * the first sync, and post writes rows on the server directly, as another device would. The tests
 * then check what sign-in, "not now", a missing account and a replaced id leave in AppPreferences,
 * the local database and the server's request log. SyncJobsTest reuses ACCOUNT, signIn and post.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.query.WorkoutQueries;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Welcome, sign-in, sign-out and re-auth, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Shared with SyncJobsTest, so both classes sign in as the same device account and resolve the
     * same server user.
     */
    static final String ACCOUNT = "a@b.c";

    @Rule
    public final AppHarness app = AppHarness.rule();

    @Before
    public void setUp() throws Exception {
        // Every test starts with one "com.google" account on the shadow AccountManager;
        // nextWithoutAnAccountFailsTheSignIn removes it to reach the failure path.
        shadowOf(AccountManager.get(app.context)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    /** The launcher opens the sign-in screen; welcome, then sign in with the device's account. */
    static ScheduleActivity signIn(AppHarness app) {
        ScheduleActivity schedule = AppHarness.launch();
        // The launcher itself starts LoginActivity on first run; follow returns that started
        // screen as a LoginActivity.
        LoginActivity login = follow(schedule, LoginActivity.class);
        login.findViewById(R.id.btn_signin).performClick();
        AppHarness.settle();
        // btn_next is looked up on the same activity after btn_signin, so the welcome and account
        // steps are both parts of LoginActivity.
        login.findViewById(R.id.btn_next).performClick();
        AppHarness.waitUntil("sign-in screen closes", login::isFinishing);
        // Returning only after the last sync time is set lets callers assert on rows pulled down
        // by the first sync.
        AppHarness.waitUntil("first sync", () -> AppPreferences.getInstance(app.context).getLastSyncTime() > 0);
        return schedule;
    }

    /** Posts a form to the stub server as another device signed in as uuid would; returns the body. */
    static String post(AppHarness app, String uuid, String path, String name, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The uuid header is what identifies the user here, so a post made with a user's uuid
        // lands in that user's server rows without any sign-in on this device.
        c.setRequestProperty("uuid", uuid);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The body is a single form field, e.g. name "workouts" and json [{...}] give
            // workouts=%5B%7B... with the JSON URL-encoded as UTF-8.
            out.write((name + "=" + java.net.URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole stream one token; an empty body has no token, so "" is
        // returned. getInputStream throws on an error status, so a rejected post fails the test.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void signInBringsTheUsersRowsAndSignOutRemovesThem() throws Exception {
        // The user's workout, entered on the server by another device.
        String uuid = app.server.userFor("local:" + ACCOUNT);
        // Posted before this device signs in, so the row can only reach the local database through
        // sign-in's sync.
        post(app, uuid, "workouts", "workouts", "[{\"localId\":1,\"name\":\"Other device day\"}]");

        ScheduleActivity schedule = signIn(app);
        AppPreferences prefs = AppPreferences.getInstance(app.context);
        // Sign-in must resolve to the same server user that userFor created for the account.
        assertEquals(uuid, prefs.getHeavyId());
        assertEquals(ACCOUNT, prefs.getAccountEmail());
        assertTrue(app.server.requests().contains("GET user/me"));
        assertTrue(app.server.profile(uuid) != null);
        // The device is registered for push with the id made for it.
        String pushId = com.google.android.gms.b.GoogleCloudMessaging.getInstance(app.context).register();
        // Equality with a one-element list means exactly this push id is registered, with no
        // duplicates or other ids.
        AppHarness.waitUntil("device registered", () -> app.server.devices(uuid).equals(List.of(pushId)));
        AppHarness.waitUntil("user's workout", () -> names(app.context).contains("Other device day"));

        // Settings, its account row, then sign out removing the data from this device.
        schedule.onSettingsClick(null);
        // Robolectric records the started intent instead of opening the screen, so the settings
        // activity is built from that intent by hand.
        Intent settingsIntent = shadowOf(schedule).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        AppHarness.settle();
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentByTag("SettingsFragment");
        // Clicking the account_name preference opens LoginActivity again, this time showing the
        // signed-in account and the sign-out choices.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("account_name"));
        LoginActivity logout = follow(settings, LoginActivity.class);
        assertTrue(AppHarness.texts(logout).contains(ACCOUNT));
        logout.findViewById(R.id.btn_signout_remove).performClick();
        AppHarness.settle();
        // Sign-out with removal clears the stored id, turns sync off and deletes the user's rows,
        // while the screen keeps btn_next so sign-in can start again.
        assertNull(prefs.getHeavyId());
        assertFalse(prefs.isSyncEnabled());
        assertFalse(names(app.context).contains("Other device day"));
        assertTrue(logout.findViewById(R.id.btn_next) != null);
    }

    @Test
    public void notNowLeavesTheUserSignedOutOnTheSchedule() {
        ScheduleActivity schedule = AppHarness.launch();
        LoginActivity login = follow(schedule, LoginActivity.class);
        login.findViewById(R.id.btn_notnow).performClick();
        AppHarness.settle();
        assertTrue(login.isFinishing());
        assertFalse(schedule.isFinishing());
        assertNull(AppPreferences.getInstance(app.context).getHeavyId());
        // "Not now" must not contact the login endpoint at all; requests are recorded as "METHOD
        // path" strings.
        assertFalse(app.server.requests().contains("POST user/login"));
    }

    @Test
    public void nextWithoutAnAccountFailsTheSignIn() {
        shadowOf(AccountManager.get(app.context)).removeAllAccounts();
        LoginActivity login = follow(AppHarness.launch(), LoginActivity.class);
        login.findViewById(R.id.btn_signin).performClick();
        AppHarness.settle();
        login.findViewById(R.id.btn_next).performClick();
        AppHarness.settle();
        // With no device account, the account step shows the failure text and a retry label
        // instead of closing.
        assertTrue(AppHarness.texts(login).containsAll(List.of(login.getString(R.string.login_fail), login.getString(R.string.retry))));
    }

    @Test
    public void aRejectedUserIsSentBackToSignIn() throws Exception {
        ScheduleActivity schedule = signIn(app);
        // The server no longer knows the stored uuid: the next command gets 401.
        AppPreferences.getInstance(app.context).putString("heavy_id", "00000000-0000-0000-0000-000000000000");
        // Any queued command now sends the replaced id; the expected outcome is a LoginActivity
        // started with extra_re_auth set and sync switched off.
        co.touchlab.android.superbus.BusHelper.submitCommandAsync(app.context, new com.dralerex.android.superbus.BigSyncCommand());
        AppHarness.settle();
        Intent next = shadowOf(schedule).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_re_auth", false));
        assertFalse(AppPreferences.getInstance(app.context).isSyncEnabled());
    }

    /**
     * Collects the names of all local workouts; checked query exceptions are rethrown unchecked so
     * the helper can be called from waitUntil lambdas.
     */
    private static List<String> names(Context context) {
        List<String> names = new java.util.ArrayList<>();
        try {
            for (Workout w : WorkoutQueries.findAll(context)) names.add(w.name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return names;
    }
}
