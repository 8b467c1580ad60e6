package com.dralerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the drawer entry with the given text, as a user would. */
    private static void tapDrawerEntry(Activity activity, int textId) {
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.drawer_view);
        assertNotNull("no drawer on " + activity, drawer);
        View entry = find(drawer, activity.getString(textId));
        assertNotNull(activity.getString(textId) + " not in drawer", entry);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(drawer);
        entry.performClick();
        AppHarness.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Follows the activity the given one started, checking its class. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(expected, next).setup().get();
        AppHarness.settle();
        return opened;
    }

    @Test
    public void launcherWelcomesThenEachDrawerEntryOpensItsScreen() {
        ScheduleActivity schedule = AppHarness.launch();
        assertNotNull(schedule.findViewById(R.id.drawer_layout));
        assertTrue(AppHarness.texts(schedule).contains(schedule.getString(R.string.schedule)));
        // The app's start fetched the catalogue from the server.
        AppHarness.waitUntil("the catalogue download", () -> app.server.requests().contains("GET content/all"));

        // First run, not signed in: the welcome; "not now" comes back to the schedule.
        Intent login = shadowOf(schedule).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        AppHarness.settle();
        assertNotNull(welcome.getSupportFragmentManager().findFragmentByTag("WelcomeFragment"));
        welcome.findViewById(R.id.btn_notnow).performClick();
        assertTrue(welcome.isFinishing());
        shadowOf(schedule).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHarness.settle();
        assertTrue(!schedule.isFinishing());

        // The drawer header shows the week's volume.
        View header = schedule.findViewById(R.id.drawer_header);
        assertTrue(find(header, "0 lbs lifted this week") != null || find(header, "0 kg lifted this week") != null);

        // Schedule -> Workouts -> Exercises -> Progress, each through the drawer of the screen shown.
        tapDrawerEntry(schedule, R.string.workout_title);
        WorkoutsActivity workouts = follow(schedule, WorkoutsActivity.class);
        assertTrue(!schedule.isFinishing());
        tapDrawerEntry(workouts, R.string.exercises);
        ExercisesActivity exercises = follow(workouts, ExercisesActivity.class);
        assertTrue(workouts.isFinishing());
        tapDrawerEntry(exercises, R.string.progress);
        StatsActivity stats = follow(exercises, StatsActivity.class);
        assertTrue(exercises.isFinishing());

        // The footer: Settings and Help.
        tapDrawerEntry(stats, R.string.settings);
        SettingsActivity settings = follow(stats, SettingsActivity.class);
        assertNotNull(settings.getFragmentManager().findFragmentByTag("SettingsFragment"));
        tapDrawerEntry(stats, R.string.help_feedback);
        HelpActivity help = follow(stats, HelpActivity.class);
        assertTrue(AppHarness.texts(help).contains(help.getString(R.string.website)));

        // Back to the schedule: the current section only closes the drawer.
        tapDrawerEntry(stats, R.string.schedule);
        follow(stats, ScheduleActivity.class);
        while (shadowOf(schedule).getNextStartedActivity() != null) { } // the new schedule's sign-in prompt
        tapDrawerEntry(schedule, R.string.schedule);
        assertEquals(null, shadowOf(schedule).getNextStartedActivity());
    }
}
