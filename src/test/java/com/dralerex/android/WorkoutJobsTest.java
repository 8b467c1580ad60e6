/*
 * Drives the Workouts screen end to end under Robolectric, as a user would from the launcher:
 * creating a workout, adding it to today, removing it with and without Undo, and tracking it.
 * openWorkouts must run first, because it launches ScheduleActivity, stores it in the static
 * launcher field that the test reads later, and follows the drawer to WorkoutsActivity. The
 * helpers find views by recursive search, reach card popup menus through reflection, and drive
 * snackbars either by clicking their action or by advancing the main looper. Each step checks both
 * the screen and the database, and relies on the state left by the step before.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.follow;
import static com.dralerex.android.AppHarness.skipSignIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.fragments.AllWorkoutsFragment;
import com.dralerex.android.ui.fragments.ExerciseSelectFragment;
import com.dralerex.android.ui.fragments.ScheduledWorkoutsFragment;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the Workouts screen, walked from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    /**
     * Depth-first search that checks root before its children. It returns the first view that is
     * an instance of type and, when text is non-null, is also a TextView whose text has exactly
     * those characters. A null text matches any view of that type. It returns null when nothing
     * matches, and callers dereference the result directly.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || (root instanceof TextView && text.contentEquals(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Launches, lets the catalogue arrive, and opens Workouts from the drawer. */
    static ScheduleActivity launcher;

    /**
     * Waits until WorkoutQueries.findAll returns at least three workouts before doing anything
     * else. A query that throws counts as not ready and is polled again.
     */
    static WorkoutsActivity openWorkouts(AppHarness app) {
        // launcher is overwritten on every call, so it always refers to the most recently launched
        // activity.
        ScheduleActivity a = launcher = AppHarness.launch();
        AppHarness.waitUntil("catalogue", () -> {
            try { return WorkoutQueries.findAll(app.context).size() >= 3; } catch (Exception e) { return false; }
        });
        skipSignIn(a);
        // The click handler is called with a null view, so it must not use its argument.
        a.onWorkoutsClick(null);
        // Lets queued main-thread work run, so WorkoutsActivity has been started before follow is
        // asked for it.
        AppHarness.settle();
        return follow(a, WorkoutsActivity.class);
    }

    /** Creates a workout named name with the first two catalogue exercises through WorkoutCreateActivity. */
    static WorkoutDetailsActivity createWorkout(WorkoutCreateActivity c, String name) {
        // Null if WorkoutCreateActivity has not added its fragment under this exact tag.
        ExerciseSelectFragment sel = (ExerciseSelectFragment) c.getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
        ListView list = sel.getListView();
        // Each row is built fresh (convertView null), so the checkbox that is ticked is not one
        // shown on screen. The selection counts only if the row's checkbox listener records it,
        // which the later check for two saved exercises confirms.
        for (int i = 0; i < 2; i++) {
            find(list.getAdapter().getView(i, null, list), CheckBox.class, null).setChecked(true);
        }
        sel.nameField.setText(name);
        // The Home (up) button is what saves; the activity finishing is the only sign here that
        // the save was accepted.
        shadowOf(c).clickMenuItem(android.R.id.home);
        AppHarness.settle();
        assertTrue(c.isFinishing());
        return loaded(follow(c, WorkoutDetailsActivity.class));
    }

    /** Waits until the details screen shows its loaded workout's name. */
    static WorkoutDetailsActivity loaded(WorkoutDetailsActivity d) {
        TextView name = (TextView) d.findViewById(R.id.name);
        // The name field stays empty until loading has filled it, so text in it marks the workout
        // as loaded.
        AppHarness.waitUntil("workout loaded", () -> name.getText().length() > 0);
        return d;
    }

    /**
     * Only non-global workouts match, so a catalogue workout with the same name is skipped. With
     * duplicates the first one found wins, and null means none.
     */
    static Workout workoutNamed(AppHarness app, String name) throws Exception {
        for (Workout w : WorkoutQueries.findAll(app.context)) if (name.equals(w.name) && !w.global) return w;
        return null;
    }

    /** The card the grid shows for its first item, and a click on one of its popup menu entries. */
    static void clickCardMenu(GridView grid, String menuField, int itemId) throws Exception {
        // Header rows report a null item, so pos moves forward to the first real item; for
        // example, a grid with a header at 0 gives pos 1.
        int pos = 0;
        while (grid.getItemAtPosition(pos) == null) pos++;
        View card = grid.getAdapter().getView(pos, null, grid);
        // getDeclaredField sees only fields declared on the card's own class, not its
        // superclasses. The menu item is performed directly, without the popup ever being shown.
        Field f = card.getClass().getDeclaredField(menuField);
        f.setAccessible(true);
        ((PopupMenu) f.get(card)).getMenu().performIdentifierAction(itemId, 0);
        AppHarness.settle();
    }

    /** Items the grid shows, header rows left out. */
    static int items(GridView grid) {
        int n = 0;
        // getCount includes header rows; for example, an intro card plus one workout gives
        // getCount 2 but items 1.
        for (int i = 0; i < grid.getCount(); i++) if (grid.getItemAtPosition(i) != null) n++;
        return n;
    }

    /**
     * Clicks the TextView inside the current snackbar whose text equals its action label, for
     * example View or Undo. It fails at once if no snackbar is showing.
     */
    static void clickSnackbarAction(Activity activity) {
        Snackbar bar = SnackbarManager.getCurrentSnackbar();
        assertNotNull("no snackbar", bar);
        find(bar, TextView.class, bar.getActionLabel().toString()).performClick();
        AppHarness.settle();
    }

    static void letSnackbarTimeOut() {
        // Moves the main looper's clock forward five seconds so the snackbar's timer fires and its
        // dismiss callbacks run. This relies on five seconds being longer than the snackbar stays
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHarness.settle();
    }

    /**
     * A single ordered scenario; each block depends on the data and open screens left by the block
     * before it.
     */
    @Test
    public void createAddToTodayRemoveWithUndoAndTrack() throws Exception {
        WorkoutsActivity w = openWorkouts(app);
        ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
        // instantiateItem only starts the fragment transaction; finishUpdate commits it, which
        // gives the fragment its view and gridView.
        AllWorkoutsFragment all = (AllWorkoutsFragment) pager.getAdapter().instantiateItem(pager, 1);
        pager.getAdapter().finishUpdate(pager);
        AppHarness.settle();
        // The grid starts empty even though the catalogue holds at least three workouts.
        assertEquals(0, all.gridView.getCount());

        // Create: a workout with no name is refused and nothing is saved.
        all.getView().findViewById(R.id.fab).performClick();
        AppHarness.settle();
        WorkoutCreateActivity c = follow(w, WorkoutCreateActivity.class);
        // Counted before the refused save, so the check below can prove nothing was written.
        int before = WorkoutQueries.findAll(app.context).size();
        shadowOf(c).clickMenuItem(android.R.id.home);
        AppHarness.settle();
        ExerciseSelectFragment sel = (ExerciseSelectFragment) c.getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // message instead of throwing.
        assertEquals(c.getString(R.string.please_enter_a_title), String.valueOf(sel.nameField.getError()));
        assertFalse(c.isFinishing());
        assertEquals(before, WorkoutQueries.findAll(app.context).size());

        // Named, with two exercises: saved with them and its details open.
        WorkoutDetailsActivity d = createWorkout(c, "Leg day");
        Workout created = workoutNamed(app, "Leg day");
        assertNotNull(created);
        assertEquals(2, WorkoutExerciseQueries.findForWorkout(app.context, created.localId).size());
        List<String> details = AppHarness.texts(d);
        assertTrue(details.contains("Barbell Back Squat") && details.contains("Barbell Bench Press"));
        // The live fragment's grid already shows the new workout without reopening the screen.
        assertEquals(1, all.gridView.getCount());

        // Add to today: an instance today, a "scheduled" snackbar whose View opens it.
        clickCardMenu(all.gridView, "workoutMenu", R.id.menu_add_today);
        List<WorkoutInstance> today = WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today());
        assertEquals(1, today.size());
        assertEquals("Leg day", today.get(0).name);
        // The launcher activity, still alive behind Workouts, also shows the new instance.
        assertTrue(AppHarness.texts(launcher).contains("Leg day"));
        assertEquals(w.getString(R.string.workout_scheduled), SnackbarManager.getCurrentSnackbar().getText().toString());
        clickSnackbarAction(w);
        Intent view = shadowOf(w).getNextStartedActivity();
        assertEquals(ScheduleDayWorkoutActivity.class.getName(), view.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(today.get(0).localId.intValue(), view.getIntExtra("EXTRA_ID", -1));

        // The scheduled page lists it (after its intro card); remove from today, then Undo keeps it.
        ScheduledWorkoutsFragment scheduled = (ScheduledWorkoutsFragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(AppHarness.texts(w).contains(w.getString(R.string.intro_workouts_title)));
        assertEquals(1, items(scheduled.gridView));
        clickCardMenu(scheduled.gridView, "scheduledMenu", R.id.menu_remove_today);
        assertEquals(0, items(scheduled.gridView));
        // Here the snackbar is the removal's, so its action is Undo; after the timeout the
        // instance must still be stored and shown.
        clickSnackbarAction(w);
        letSnackbarTimeOut();
        assertEquals(1, WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today()).size());
        assertEquals(1, items(scheduled.gridView));

        // Without Undo the removal is committed when the snackbar goes.
        clickCardMenu(scheduled.gridView, "scheduledMenu", R.id.menu_remove_today);
        // With no Undo, the delete reaches the database only once the snackbar times out.
        letSnackbarTimeOut();
        assertEquals(0, WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today()).size());

        // Track now: a new instance for today and the tracking screen on it.
        View card = all.gridView.getAdapter().getView(0, null, all.gridView);
        card.findViewById(R.id.btn_track_now).performClick();
        AppHarness.settle();
        today = WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today());
        assertEquals(1, today.size());
        // getNextStartedActivity hands out each started intent once; the View start was already
        // taken above, so this one is the start caused by Track now.
        Intent track = shadowOf(w).getNextStartedActivity();
        assertEquals(TrackingWorkoutActivity.class.getName(), track.getComponent().getClassName());
    }
}
