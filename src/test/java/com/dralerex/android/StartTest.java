/*
 * One Robolectric walk from the launcher through the app's navigation. The schedule starts, the
 * catalogue download reaches the stub server, the first-run sign-in prompt is dismissed with "not
 * now", and then each drawer entry is tapped in turn. Robolectric only records started intents, so
 * each step reads the intent from the current screen and gets the next activity through follow, or
 * builds it by hand. Results such as the cancelled login are fed back explicitly.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.findText;
import static com.dralerex.android.AppHarness.follow;
import static com.dralerex.android.AppHarness.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    @Test
    public void launcherWelcomesThenEachDrawerEntryOpensItsScreen() {
        ScheduleActivity schedule = AppHarness.launch();
        assertNotNull(schedule.findViewById(R.id.drawer_layout));
        assertTrue(AppHarness.texts(schedule).contains(schedule.getString(R.string.schedule)));
        // The app's start fetched the catalogue from the server.
        AppHarness.waitUntil("the catalogue download", () -> app.server.requests().contains("GET content/all"));

        // First run, not signed in: the welcome; "not now" comes back to the schedule.
        Intent login = shadowOf(schedule).getNextStartedActivity();
        // Nobody is signed in on a first run, so the schedule's first started intent is the
        // sign-in prompt.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        AppHarness.settle();
        assertNotNull(welcome.getSupportFragmentManager().findFragmentByTag("WelcomeFragment"));
        welcome.findViewById(R.id.btn_notnow).performClick();
        assertTrue(welcome.isFinishing());
        // The cancelled result is delivered by hand as if LoginActivity had returned; idling the
        // main looper two seconds runs any delayed work it posts before the schedule is checked.
        shadowOf(schedule).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHarness.settle();
        assertTrue(!schedule.isFinishing());

        // The drawer header shows the week's volume.
        View header = schedule.findViewById(R.id.drawer_header);
        // Either unit is accepted, since the label follows the weight unit setting; no sets have
        // been logged, so the total is 0.
        assertTrue(findText(header, "0 lbs lifted this week") != null || findText(header, "0 kg lifted this week") != null);

        // Schedule -> Workouts -> Exercises -> Progress, each through the drawer of the screen shown.
        tapDrawerEntry(schedule, R.string.workout_title);
        WorkoutsActivity workouts = follow(schedule, WorkoutsActivity.class);
        // Leaving the schedule keeps it open, while Workouts and Exercises finish when another
        // section is opened, as the next asserts check.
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
        // Settings and Help are both opened from the stats drawer, which stays the current screen
        // for the footer entries.
        tapDrawerEntry(stats, R.string.help_feedback);
        HelpActivity help = follow(stats, HelpActivity.class);
        assertTrue(AppHarness.texts(help).contains(help.getString(R.string.website)));

        // Back to the schedule: the current section only closes the drawer.
        tapDrawerEntry(stats, R.string.schedule);
        follow(stats, ScheduleActivity.class);
        // The new schedule again queues a sign-in prompt; the empty loop drains every recorded
        // intent so the next check starts from none.
        while (shadowOf(schedule).getNextStartedActivity() != null) { } // the new schedule's sign-in prompt
        tapDrawerEntry(schedule, R.string.schedule);
        // Tapping the section already shown starts no activity.
        assertEquals(null, shadowOf(schedule).getNextStartedActivity());
    }
}
