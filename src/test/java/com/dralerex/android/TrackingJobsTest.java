/*
 * Drives the workout-tracking screens end to end under Robolectric, starting from the launcher.
 * The helpers build a workout through the Workouts and create screens, then open tracking for it.
 * The tests then work its per-exercise pages, the set editor, the rest timer and the toolbar
 * actions by clicking real views. Nearly every step is followed by AppHarness.settle() or pass(),
 * so queued work and animations finish before views or stored rows are read. Assertions check both
 * what the screens show and what the query classes read back from storage through the rule's
 * context.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.find;
import static com.dralerex.android.AppHarness.findText;
import static com.dralerex.android.AppHarness.follow;
import static com.dralerex.android.AppHarness.skipSignIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import co.touchlab.android.scrollpicker.widget.ScrollPicker;
import co.touchlab.android.scrollpicker.widget.SetPicker;
import com.doomonafireball.betterpickers.hmspicker.HmsPicker;
import com.doomonafireball.betterpickers.hmspicker.HmsPickerDialogFragment;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.fragments.AllWorkoutsFragment;
import com.dralerex.android.ui.fragments.ExerciseSelectFragment;
import com.dralerex.android.ui.fragments.RestTimerFragment;
import com.dralerex.android.ui.fragments.TrackNowFragment;
import com.dralerex.android.ui.fragments.WeightPickerFragment;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import java.time.Duration;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    /**
     * The harness rule supplies app.context, which the tests pass to the query classes to read
     * stored workouts, sets and profile stats back.
     */
    @Rule
    public final AppHarness app = AppHarness.rule();

    /** The row view the list's adapter makes for the item showing text. */
    static View row(ListView list, String text) {
        // Scans the adapter's views, not the ListView's laid-out children, so a row is found even
        // when it is off screen. A null convertView makes getView build a fresh view for each
        // position. It returns null when no row holds the text, and callers assert on that.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (findText(r, text) != null) return r;
        }
        return null;
    }

    /** Creates a workout of the named exercises through the Workouts screen; returns that screen. */
    static WorkoutsActivity createWorkout(String name, String... exercises) {
        Context context = RuntimeEnvironment.getApplication();
        ScheduleActivity a = AppHarness.launch();
        // Waits until the exercise query returns exactly 10 exercises. A query that throws counts
        // as not ready yet, so the wait retries instead of failing the test.
        AppHarness.waitUntil("catalogue", () -> {
            try { return ExerciseQueries.find(context, null, null, false).size() == 10; } catch (Exception e) { return false; }
        });
        skipSignIn(a);
        a.onWorkoutsClick(null);
        AppHarness.settle();
        // The shadow only records the started intent and does not run it. The next screen is
        // therefore built by hand from that intent and taken through setup.
        WorkoutsActivity w = Robolectric.buildActivity(WorkoutsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
        // Page 1 holds the all-workouts grid. instantiateItem then returns the fragment the
        // adapter already made for that page instead of a new one.
        pager.setCurrentItem(1);
        AppHarness.settle();
        AllWorkoutsFragment all = (AllWorkoutsFragment) pager.getAdapter().instantiateItem(pager, 1);
        all.getView().findViewById(R.id.fab).performClick();
        AppHarness.settle();
        WorkoutCreateActivity c = Robolectric.buildActivity(WorkoutCreateActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        ExerciseSelectFragment select = (ExerciseSelectFragment) c.getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
        ListView list = select.getListView();
        for (String e : exercises) {
            View r = row(list, e);
            assertNotNull("row " + e, r);
            // A click on each row's checkbox selects that exercise. A name missing from the list
            // fails on the assertion, which names the missing row.
            find(r, CheckBox.class).performClick();
        }
        select.nameField.setText(name);
        // Going home from the create screen saves the workout and finishes the screen, which the
        // next assertion checks.
        c.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHarness.settle();
        assertTrue(c.isFinishing());
        shadowOf(c).getNextStartedActivity(); // the new workout's details, not followed here
        return w;
    }

    /** Opens tracking of a new workout of the named exercises from the launcher (Workouts, create, Track). */
    static TrackingWorkoutActivity trackNewWorkout(String name, String... exercises) {
        WorkoutsActivity w = createWorkout(name, exercises);
        ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
        AllWorkoutsFragment all = (AllWorkoutsFragment) pager.getAdapter().instantiateItem(pager, 1);
        View card = null;
        // Stops at the first grid card whose view contains the workout's name. Its own Track
        // button is then clicked.
        for (int i = 0; i < all.gridView.getAdapter().getCount() && card == null; i++) {
            View v = all.gridView.getAdapter().getView(i, null, all.gridView);
            if (findText(v, name) != null) card = v;
        }
        assertNotNull("card " + name, card);
        card.findViewById(R.id.btn_track_now).performClick();
        // Tracking may start after queued work, so this waits until a started activity is recorded
        // on the Workouts screen. follow then turns it into the returned TrackingWorkoutActivity.
        AppHarness.waitUntil("tracking started", () -> shadowOf(w).peekNextStartedActivity() != null);
        return follow(w, TrackingWorkoutActivity.class);
    }

    /**
     * Moves the pager to the position and returns that page's fragment. The tests use position 0
     * for the first exercise named when creating and 1 for the second.
     */
    static TrackNowFragment page(TrackingWorkoutActivity t, int position) {
        ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        AppHarness.settle();
        return (TrackNowFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Lets animations and timers run for the given time. */
    static void pass(long millis) {
        // idleFor advances the main looper's clock, so delayed posts and animation frames due
        // within millis run. settle then drains whatever they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHarness.settle();
    }

    /** Adds a set on a page: open the editor, pick weight and reps (and a duration), save. */
    static void addSet(TrackNowFragment f, float weight, int reps, int durationMinutes) {
        // The editor opens with an animation. The 500 ms pass lets edit_set become visible before
        // the picker is set.
        View root = f.getView();
        root.findViewById(R.id.add_set).performClick();
        pass(500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.edit_set).getVisibility());
        SetPicker picker = (SetPicker) root.findViewById(R.id.set_picker);
        picker.setWeightValue(weight);
        picker.setRepsValue(reps);
        // A positive durationMinutes also opens the duration dialog, tagged hms_dialog, and
        // confirms it before saving. With 0 the set is saved untimed.
        if (durationMinutes > 0) {
            findText(picker, "Set duration").performClick();
            AppHarness.settle();
            HmsPickerDialogFragment dialog = (HmsPickerDialogFragment) f.getChildFragmentManager().findFragmentByTag("hms_dialog");
            ((HmsPicker) dialog.getView().findViewById(R.id.hms_picker)).a(0, durationMinutes, 0);
            dialog.getView().findViewById(R.id.set_button).performClick();
            AppHarness.settle();
        }
        // Save, then a further 500 ms so the editor closes and the set row is drawn before the
        // caller checks it.
        root.findViewById(R.id.save).performClick();
        pass(500);
    }

    /**
     * Reads the sets stored for one exercise of the instance. The tests read index 0 as the set
     * added first.
     */
    static List<WorkoutInstanceExerciseSet> sets(Context c, WorkoutInstanceExercise e) throws Exception {
        return WorkoutInstanceExerciseSetQueries.findForWorkoutInstanceExercise(c, e);
    }

    static View timerView(TrackingWorkoutActivity t, int id) {
        // The rest timer lives in the action view of the add_timer menu item. Both its icon and
        // its countdown are looked up inside that view, which needs the toolbar menu already
        // inflated.
        Toolbar toolbar = (Toolbar) t.findViewById(R.id.toolbar);
        View action = MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.add_timer));
        return action.findViewById(id);
    }

    /** Taps the rest-timer icon and saves the dialog with the given seconds. */
    static void setRestTimer(TrackingWorkoutActivity t, int seconds) {
        // The icon opens the RestTimerFragment dialog, tagged TimerDialogFragment. Only its
        // seconds picker is set before save.
        timerView(t, R.id.icon).performClick();
        AppHarness.settle();
        RestTimerFragment dialog = (RestTimerFragment) t.getSupportFragmentManager().findFragmentByTag("TimerDialogFragment");
        ((ScrollPicker) dialog.getView().findViewById(R.id.picker_seconds)).setValue(seconds);
        dialog.getView().findViewById(R.id.save).performClick();
        AppHarness.settle();
    }

    /** Clicks the item with the given text in the popup menu that is showing. */
    static void clickPopupItem(String text) {
        // The popup is taken to be the most recently added window, so this only works while the
        // menu just opened is the last one shown.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        View item = findText(windows.get(windows.size() - 1), text);
        assertNotNull("popup item " + text, item);
        // Walks up from the matched text view to the row that is a direct child of the ListView.
        // performItemClick then gets that row, its position and its id, as a real tap would.
        View rowView = item;
        while (!(rowView.getParent() instanceof ListView)) rowView = (View) rowView.getParent();
        ListView list = (ListView) rowView.getParent();
        int pos = list.getPositionForView(rowView);
        list.performItemClick(rowView, pos, list.getItemIdAtPosition(pos));
        AppHarness.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the toolbar's room
    public void tracksSetsRestTimerAndFinishesIntoReview() throws Exception {
        // Dumbbell Curl is named first and Treadmill Run second, so page 0 and exercises.get(0)
        // are the curl, and page 1 and get(1) are the run.
        TrackingWorkoutActivity t = trackNewWorkout("Curl and Run", "Dumbbell Curl", "Treadmill Run");
        Context c = app.context;
        int instanceId = t.workoutInstanceId;
        List<WorkoutInstanceExercise> exercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance(c, instanceId);
        assertEquals(2, exercises.size());
        // A positive started value shows that opening tracking stamped a start time on the
        // instance.
        assertTrue(WorkoutInstanceQueries.findForLocalId(c, instanceId).started > 0);
        assertTrue(AppHarness.texts(t).toString(), AppHarness.texts(t).contains("DUMBBELL CURL"));

        // Two sets on the curl, newest shown first.
        TrackNowFragment curl = page(t, 0);
        // Stored in order added: 25 lb × 10 reps, then 30 × 8. The on-screen current_sets list
        // puts the newest first, so child 0 shows 8 reps.
        addSet(curl, 25, 10, 0);
        addSet(curl, 30, 8, 0);
        List<WorkoutInstanceExerciseSet> curlSets = sets(c, exercises.get(0));
        assertEquals(2, curlSets.size());
        assertEquals(25f, curlSets.get(0).weightRaw, 0.01f);
        assertEquals(10, curlSets.get(0).reps.intValue());
        assertEquals(8, curlSets.get(1).reps.intValue());
        ViewGroup rows = (ViewGroup) curl.getView().findViewById(R.id.current_sets);
        assertEquals(2, rows.getChildCount());
        assertEquals("8", ((TextView) rows.getChildAt(0).findViewById(R.id.reps)).getText().toString());

        // Edit the newest set: tap its row, change the reps, save.
        rows.getChildAt(0).performClick();
        // Tapping a row opens the editor on that set's values. Only the reps are changed before
        // saving.
        pass(500);
        ((SetPicker) curl.getView().findViewById(R.id.set_picker)).setRepsValue(12);
        curl.getView().findViewById(R.id.save).performClick();
        pass(500);
        // The edit updates the set in place: the count stays 2, and index 1, the 30 × 8 set, now
        // holds 12 reps, still shown in the top row.
        curlSets = sets(c, exercises.get(0));
        assertEquals(2, curlSets.size());
        assertEquals(12, curlSets.get(1).reps.intValue());
        assertEquals("12", ((TextView) rows.getChildAt(0).findViewById(R.id.reps)).getText().toString());

        // A third set, then delete it from its row's overflow menu.
        addSet(curl, 30, 6, 0);
        // The third set, 30 × 6, becomes the top row. Its overflow menu's Delete set brings both
        // the store and the list back to 2.
        assertEquals(3, sets(c, exercises.get(0)).size());
        rows.getChildAt(0).findViewById(R.id.overflow).performClick();
        AppHarness.settle();
        clickPopupItem("Delete set");
        assertEquals(2, sets(c, exercises.get(0)).size());
        assertEquals(2, rows.getChildCount());

        // A timed set on the cardio exercise.
        TrackNowFragment run = page(t, 1);
        // Weight 0, 1 rep, 20 minutes. The stored duration is 20 × 60 × 1000 = 1,200,000 ms, and
        // the row shows it as 20:00.000 in the weight field.
        addSet(run, 0, 1, 20);
        List<WorkoutInstanceExerciseSet> runSets = sets(c, exercises.get(1));
        assertEquals(1, runSets.size());
        assertEquals(20 * 60 * 1000L, runSets.get(0).duration.longValue());
        ViewGroup runRows = (ViewGroup) run.getView().findViewById(R.id.current_sets);
        assertEquals("20:00.000", ((TextView) runRows.getChildAt(0).findViewById(R.id.weight)).getText().toString());

        // Rest timer: set, then a second tap on the countdown cancels it.
        AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // A 30-second timer schedules one alarm and shows the countdown. Tapping the countdown
        // removes the alarm, resets the stored current timer to 0 and brings the icon back.
        setRestTimer(t, 30);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(View.VISIBLE, timerView(t, R.id.timer).getVisibility());
        timerView(t, R.id.timer).performClick();
        AppHarness.settle();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0L, AppPreferences.getInstance(c).getCurrentTimer());
        assertEquals(View.VISIBLE, timerView(t, R.id.icon).getVisibility());

        // Set again and let it run out: the notification leads back to this exercise.
        ShadowAlarmManager.setAutoSchedule(true);
        // With auto-schedule on, Robolectric fires alarms once the clock passes them. pass(31000),
        // 30 s plus a 1 s margin, lets this timer run out.
        setRestTimer(t, 30);
        assertEquals(View.GONE, timerView(t, R.id.icon).getVisibility());
        // Robolectric adds windows as not shown, and a Chronometer ticks only in a shown window.
        timerView(t, R.id.timer).dispatchWindowVisibilityChanged(View.VISIBLE);
        pass(31000);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under restTimerRequestCode and titled with the workout's
        // name. Its content intent carries the instance id and exercise_position 1, the run page
        // that was showing when the timer was set.
        Notification n = shadowOf(nm).getNotification(TrackingWorkoutActivity.restTimerRequestCode);
        assertNotNull("rest timer notification", n);
        assertEquals("Curl and Run", n.extras.getString(Notification.EXTRA_TITLE));
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(instanceId, back.getIntExtra("workoutInstanceId", -1));
        assertEquals(1, back.getIntExtra("exercise_position", -1));
        // Once the timer has run out, the countdown gives way to the icon again.
        assertEquals(View.VISIBLE, timerView(t, R.id.icon).getVisibility());


        // Finish from the toolbar's main action: completed, and the review opens.
        View finish = t.findViewById(R.id.main_action);
        assertEquals("Finish workout", ((TextView) finish).getText().toString());
        // It shows whole beside the title, on one line.
        assertEquals(1, ((TextView) finish).getLineCount());
        // Finishing marks the instance completed, finishes the tracking screen and starts
        // PerformanceReviewActivity with the same instance id.
        finish.performClick();
        AppHarness.settle();
        assertTrue(t.isFinishing());
        assertTrue(WorkoutInstanceQueries.findForLocalId(c, instanceId).completed);
        Intent review = shadowOf(t).getNextStartedActivity();
        assertEquals(PerformanceReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(instanceId, review.getIntExtra("workoutInstanceId", -1));
    }

    @Test
    public void removesAndAddsExercisesSetsBodyWeightAndResumesByDay() throws Exception {
        // Pull-up is page 0 and Dumbbell Curl is page 1, which is the page removed below.
        TrackingWorkoutActivity t = trackNewWorkout("Pull and Curl", "Pull-up", "Dumbbell Curl");
        Context c = app.context;
        int instanceId = t.workoutInstanceId;
        assertEquals(2, WorkoutInstanceExerciseQueries.findForWorkoutInstance(c, instanceId).size());

        // Body weight from the pull-up page's fast input: stored for today in pounds.
        TrackNowFragment pullUp = page(t, 0);
        // The fast input opens a WeightPickerFragment tagged fast_input. The typed 182 is read
        // back from the profile stats entry keyed by DateHelper.today().
        pullUp.getView().findViewById(R.id.fast_input).performClick();
        AppHarness.settle();
        WeightPickerFragment weight = (WeightPickerFragment) pullUp.getChildFragmentManager().findFragmentByTag("fast_input");
        ((ScrollPicker) weight.getView().findViewById(R.id.picker_weight)).getInputField().setText("182");
        weight.getView().findViewById(R.id.save_button).performClick();
        AppHarness.settle();
        assertEquals(182, ProfileStatsEntryQueries.findById(c, DateHelper.today()).weight.intValue());

        // Remove the curl from its page's menu and confirm.
        page(t, 1);
        // menu_remove acts on the page now showing, page 1, and opens the ConfirmDeleteDialog. Its
        // positive button removes the curl, leaving only the pull-up.
        shadowOf(t).clickMenuItem(R.id.menu_remove);
        AppHarness.settle();
        DeleteExerciseDialogFragment confirm = (DeleteExerciseDialogFragment) t.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        List<WorkoutInstanceExercise> exercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance(c, instanceId);
        assertEquals(1, exercises.size());
        assertEquals("Pull-up", exercises.get(0).exercise.name);

        // Add a crunch through the toolbar's add-exercise action.
        shadowOf(t).clickMenuItem(R.id.add_exercise);
        AppHarness.settle();
        Intent next = shadowOf(t).getNextStartedActivity();
        WorkoutInstanceExerciseSelectActivity s = Robolectric.buildActivity(WorkoutInstanceExerciseSelectActivity.class, next).setup().get();
        AppHarness.settle();
        ExerciseSelectFragment select = (ExerciseSelectFragment) s.getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
        find(row(select.getListView(), "Crunch"), CheckBox.class).performClick();
        s.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHarness.settle();
        assertTrue(s.isFinishing());
        // The new exercise is appended after the remaining pull-up, so it is read back at index 1.
        exercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance(c, instanceId);
        assertEquals(2, exercises.size());
        assertEquals("Crunch", exercises.get(1).exercise.name);

        // Opened for its day (the rest-timer notification's intent form), tracking finds the instance.
        int day = WorkoutInstanceQueries.findForLocalId(c, instanceId).day;
        // A second tracking screen built from the day-based intent resolves the same instance id.
        // Its pager holds both current exercises.
        TrackingWorkoutActivity byDay = Robolectric.buildActivity(TrackingWorkoutActivity.class,
                TrackingWorkoutActivity.createIntentForExercise(c, day, -1, 0)).setup().get();
        AppHarness.settle();
        assertEquals(instanceId, byDay.workoutInstanceId);
        assertEquals(2, ((ViewPager) byDay.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void prescribedSetsPrefillTheBarWeightInKilograms() throws Exception {
        Context c = app.context;
        TrackingWorkoutActivity t = trackNewWorkout("Bench", "Barbell Bench Press");
        WorkoutInstanceExercise bench = WorkoutInstanceExerciseQueries.findForWorkoutInstance(c, t.workoutInstanceId).get(0);
        // Three prescribed sets of 8 reps are stored and the exercise's suggested pounds are
        // cleared, so nothing but the prescription sets the prefill. Metric units are then
        // switched on.
        bench.prescribedSets = "8,8,8";
        WorkoutInstanceExerciseQueries.save(c, bench);
        bench.exercise.suggestedLbs = null;
        ExerciseQueries.save(c, bench.exercise);
        AppPreferences.getInstance(c).putBoolean("METRIC", true);
        int day = WorkoutInstanceQueries.findForLocalId(c, t.workoutInstanceId).day;
        // A fresh tracking screen for the same day reads the changed rows. Its first page's picker
        // should show 8 reps and 20 kg, the figure the test's name calls the bar weight.
        TrackingWorkoutActivity again = Robolectric.buildActivity(TrackingWorkoutActivity.class,
                TrackingWorkoutActivity.createIntentForExercise(c, day, -1, 0)).setup().get();
        AppHarness.settle();
        SetPicker picker = (SetPicker) page(again, 0).getView().findViewById(R.id.set_picker);
        assertEquals(8, picker.getRepsValue());
        assertEquals(20f, picker.getWeightValue(), 0.01f);
    }
}
