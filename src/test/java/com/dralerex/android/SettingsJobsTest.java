/*
 * Robolectric tests of the settings and help screens, each reached from a drawer entry. The first
 * test stores a finished workout directly through the DAOs. It then checks that switching to
 * metric changes the review's set text and weekly total. It also checks that the analytics opt-out
 * is applied at once and again by a freshly created application. A login broadcast should show a
 * toast, and the account row should open sign-in. The second test taps each help button and checks
 * the intent it starts. Both go through `AppHarness` for launching, settling and text lookups.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.findText;
import static com.dralerex.android.AppHarness.skipSignIn;
import static com.dralerex.android.AppHarness.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.views.WorkoutInstanceItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The rule gives each test a fresh harness and the context the DAOs and preferences use.
     */
    @Rule
    public final AppHarness app = AppHarness.rule();

    /**
     * Searches every adapter item with `equals`, not only shown rows, and returns the first match
     * or -1.
     */
    private static int positionOf(ListView list, Object item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    /** Opens the drawer footer entry of the given screen and follows it to the started screen. */
    private static <T extends Activity> ActivityController<T> openFromDrawer(Activity from, int textId, Class<T> cls) {
        // The drawer tap only records an intent; the screen is then built and set up from that
        // intent, after its target class is checked.
        tapDrawerEntry(from, textId);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        AppHarness.settle();
        return controller;
    }

    /** Taps a preference row of the settings list, as a user would. */
    private static void tapPreference(SettingsActivity settings, String key) {
        // The settings fragment is looked up by the tag `SettingsFragment`.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SettingsFragment");
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        int position = positionOf(list, preference);
        assertTrue(key + " not listed", position >= 0);
        // A row view is built from the adapter, since the row may not be laid out. The item click
        // then reaches the preference as a user tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppHarness.settle();
    }

    /**
     * Creates the records in dependency order: exercise, workout, instance, instance exercise,
     * then one set. Each is stored before the record that points to it. The instance is marked
     * completed and dated today.
     */
    private WorkoutInstance completedWorkoutToday(float pounds, int reps) throws Exception {
        Exercise e = new Exercise("Bench press", MuscleGroup.CHEST, "", Equipment.BARBELL);
        ExerciseQueries.getDao(app.context).create(e);
        Workout workout = new Workout();
        workout.name = "Chest day";
        WorkoutQueries.getDao(app.context).create(workout);
        WorkoutInstance wi = new WorkoutInstance();
        wi.workout = workout;
        wi.name = "Chest day";
        wi.day = DateHelper.today();
        wi.completed = true;
        WorkoutInstanceQueries.getDao(app.context).create(wi);
        WorkoutInstanceExercise wie = new WorkoutInstanceExercise();
        wie.workoutInstance = wi;
        wie.exercise = e;
        WorkoutInstanceExerciseQueries.getDao(app.context).create(wie);
        WorkoutInstanceExerciseSet set = new WorkoutInstanceExerciseSet(pounds, reps);
        set.workoutInstanceExercise = wie;
        WorkoutInstanceExerciseSetQueries.getDao(app.context).create(set);
        return wi;
    }

    @Test
    public void unitSwitchReloadsTheSetsShownAndOptOutOutlivesARestart() throws Exception {
        WorkoutInstance done = completedWorkoutToday(100f, 5);
        ScheduleActivity schedule = AppHarness.launch();
        skipSignIn(schedule);

        // Today's page lists the finished workout; tapping it opens its review with the sets.
        final ListView[] day = new ListView[1];
        AppHarness.waitUntil("the workout on today's page", () -> {
            day[0] = findInstanceList(schedule.getWindow().getDecorView(), done.localId);
            return day[0] != null;
        });
        int position = instancePosition(day[0], done.localId);
        // The first child is passed as the clicked view, while the position points at the
        // instance's item.
        day[0].performItemClick(day[0].getChildAt(0), position, day[0].getItemIdAtPosition(position));
        AppHarness.settle();
        Intent reviewIntent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(PerformanceReviewActivity.class.getName(), reviewIntent.getComponent().getClassName());
        ActivityController<PerformanceReviewActivity> reviewController =
                Robolectric.buildActivity(PerformanceReviewActivity.class, reviewIntent).setup();
        PerformanceReviewActivity review = reviewController.get();
        AppHarness.waitUntil("the set in pounds", () -> AppHarness.texts(review).contains("1. 100 lbs x 5"));
        View header = review.findViewById(R.id.drawer_header);
        // One set of 100 lbs times 5 reps gives the weekly total of 500 lbs.
        assertNotNull(findText(header, "500 lbs lifted this week"));

        // Settings from the review's drawer: metric on.
        reviewController.pause().stop();
        ActivityController<SettingsActivity> settingsController =
                openFromDrawer(review, R.string.settings, SettingsActivity.class);
        SettingsActivity settings = settingsController.get();
        tapPreference(settings, "METRIC");
        assertTrue(AppPreferences.getInstance(app.context).isMetric());
        settingsController.pause().stop().destroy();
        reviewController.restart().start().resume();
        // 100 lbs is about 45.36 kg, shown as 45.4. The 500 lbs total is about 226.8 kg, shown as
        // 227.
        AppHarness.waitUntil("the set in kilograms", () -> AppHarness.texts(review).contains("1. 45.4 kg x 5"));
        assertNotNull(findText(header, "227 kg lifted this week"));

        // Opting out of analytics: applied now, kept in the settings, and applied again by a fresh start.
        reviewController.pause().stop();
        settingsController = openFromDrawer(review, R.string.settings, SettingsActivity.class);
        settings = settingsController.get();
        tapPreference(settings, "key_opt_out");
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(app.context);
        assertTrue(analytics.isOptOut());
        settingsController.pause().stop().destroy();

        analytics.setAppOptOut(false); // a new process starts with analytics on, as the real library does
        // A new application object is attached to the same base context through the hidden
        // `attach` method and then created. Opt-out being on again shows that its `onCreate`
        // restores the stored choice.
        HeavyApplication restarted = new HeavyApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, ((Application) app.context).getBaseContext()));
        restarted.onCreate();
        AppHarness.settle();
        assertTrue(analytics.isOptOut());
        SettingsActivity reopened = openFromDrawer(review, R.string.settings, SettingsActivity.class).get();
        PreferenceFragment fragment = (PreferenceFragment) reopened.getFragmentManager().findFragmentByTag("SettingsFragment");
        assertTrue(((CheckBoxPreference) fragment.findPreference("key_opt_out")).isChecked());
        assertTrue(((CheckBoxPreference) fragment.findPreference("METRIC")).isChecked());
        // The version row's summary is the app version with a "v" in front.
        assertEquals("v1.0", fragment.findPreference("version").getSummary().toString());

        // A sign-in result reaches the settings as a toast.
        LocalBroadcastManager.getInstance(reopened).sendBroadcast(
                new Intent("com.dralerex.android.action.LOGIN").putExtra("SUCCESS", true));
        // A local LOGIN broadcast with SUCCESS set to true should reach the open settings screen
        // and show a toast.
        AppHarness.settle();
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());

        // The account row opens the sign-in screen.
        tapPreference(reopened, "account_name");
        assertEquals(LoginActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches the tree depth-first for a shown ListView whose adapter holds the instance, and
     * returns null when no list has it.
     */
    private static ListView findInstanceList(View view, int instanceId) {
        if (view instanceof ListView && view.isShown() && instancePosition((ListView) view, instanceId) >= 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findInstanceList(group.getChildAt(i), instanceId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Checks every adapter item. Items that are not `WorkoutInstanceItem` are skipped, and the
     * position of the first with that local id is returned, or -1.
     */
    private static int instancePosition(ListView list, int instanceId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof WorkoutInstanceItem && ((WorkoutInstanceItem) item).workoutInstance.localId == instanceId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void eachHelpButtonStartsItsIntent() {
        ScheduleActivity schedule = AppHarness.launch();
        skipSignIn(schedule);
        HelpActivity help = openFromDrawer(schedule, R.string.help_feedback, HelpActivity.class).get();
        View page = help.getSupportFragmentManager().findFragmentByTag("HelpFragment").getView();

        // The names are string resource names, resolved at run time to find each button by its
        // label.
        String[] buttons = {"email_us", "report_problem", "website", "suggest_feature", "google_plus", "twitter"};
        for (String name : buttons) {
            int textId = help.getResources().getIdentifier(name, "string", help.getPackageName());
            findText(page, help.getString(textId)).performClick();
            Intent started = shadowOf(help).getNextStartedActivity();
            assertNotNull(name, started);
            // The two mail buttons start a chooser around a SENDTO `mailto` intent; the others
            // start a VIEW intent for an http or https link.
            if (name.equals("email_us") || name.equals("report_problem")) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                assertEquals("mailto", mail.getData().getScheme());
                assertTrue(mail.getData().getSchemeSpecificPart().startsWith("team@"));
                // The subject is the app name, the version in brackets and the help label, joined
                // by spaces.
                assertEquals(help.getString(R.string.app_name) + " (1.0) " + help.getString(R.string.help),
                        mail.getStringExtra(Intent.EXTRA_SUBJECT));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                Uri uri = started.getData();
                assertTrue(name + " " + uri, uri.getScheme().startsWith("http"));
            }
        }
        // Tapping the buttons only starts other activities, so the help screen must still be open
        // at the end.
        assertFalse(help.isFinishing());
    }
}
