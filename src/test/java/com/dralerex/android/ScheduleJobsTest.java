/*
 * Robolectric tests that start from the launcher, add workouts to today's page through the workout
 * picker, and then drive the schedule and day screens by tapping views the way a user would. Each
 * step is checked against the database through the query classes, using the rule's shared context.
 * `launch` must run first: it waits for the fetched catalogue and skips sign-in. The static view
 * helpers (`row`, `clickText`, `all`, `card`, `cardMenu`) find widgets by their shown text, and
 * the other view-finding helpers also match on shown text. The three tests cover adding, removing
 * with and without undo, reordering and editing a scheduled workout, rescheduling it, starting
 * tracking, and restoring a deleted workout.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.find;
import static com.dralerex.android.AppHarness.follow;
import static com.dralerex.android.AppHarness.skipSignIn;
import static com.dralerex.android.AppHarness.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import co.touchlab.android.superbus.SuperbusService;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.fragments.WorkoutDayFragment;
import com.dralerex.android.ui.views.WorkoutDay;
import com.dralerex.android.ui.views.WorkoutDayCard;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The schedule's jobs and those of a scheduled workout, walked from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    /**
     * Each test gets its own harness, and every query helper below reads the database through its
     * `context`.
     */
    @Rule
    public final AppHarness app = AppHarness.rule();

    /** Opens the launcher and waits for the catalogue the app fetches at start. */
    private ScheduleActivity launch() {
        // The wait ends once at least three workouts are stored. A query that throws counts as not
        // yet ready, so an empty or half-built database only keeps the loop polling.
        ScheduleActivity a = AppHarness.launch();
        AppHarness.waitUntil("catalogue", () -> {
            // The start's first run may fail against the default address before the test points
            // the setting at the stub server: run the queue again.
            SuperbusService.notifyStart(app.context);
            try { return WorkoutQueries.findAll(app.context).size() >= 3; } catch (Exception e) { return false; }
        });
        // Sign-in is skipped before returning, so each caller starts on the schedule itself.
        skipSignIn(a);
        return a;
    }

    /**
     * The query runs again on every call, so each assertion sees the database as it is after the
     * last step, not a list read earlier.
     */
    private List<WorkoutInstance> today() throws Exception {
        return WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today());
    }

    /**
     * The page is made current and settled before its fragment is fetched. `instantiateItem` is
     * used here only to reach the fragment the adapter holds for that position. The tests use
     * position 0 for today.
     */
    private static WorkoutDayFragment page(ScheduleActivity a, int position) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        AppHarness.settle();
        return (WorkoutDayFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Taps the day page's "+" and, in the picker, checks the named workouts, then taps done. */
    private void addWorkouts(android.app.Activity host, View dayView, String... names) {
        // Robolectric records the started intent but does not launch it, so the picker is built by
        // hand from the captured intent.
        dayView.findViewById(R.id.fab).performClick();
        AppHarness.settle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WorkoutSelectActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<WorkoutSelectActivity> picker =
                Robolectric.buildActivity(WorkoutSelectActivity.class, next).setup();
        WorkoutSelectActivity select = picker.get();
        AppHarness.settle();
        ListView list = (ListView) select.findViewById(android.R.id.list);
        // Only rows laid out as children are searched, so a name not on screen is skipped without
        // failing. With no names passed, nothing is checked and the picker simply closes.
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).contains(name)) ((CheckBox) find(row, CheckBox.class)).performClick();
            }
        }
        // Home acts as the picker's done, and the activity must then be finishing.
        shadowOf(select).clickMenuItem(android.R.id.home);
        assertTrue(select.isFinishing());
        // The picker is taken through pause, stop and destroy so its closing work runs before the
        // caller asserts on the day.
        picker.pause().stop().destroy();
        AppHarness.settle();
    }

    /** The shown row of the list that names the exercise, scrolled into view. */
    static View row(ListView list, String name) {
        // The first pass searches the rows now shown. If the name is missing, the list is scrolled
        // to the top and searched again. For example, a row scrolled off above is found on the
        // second pass, and a name in neither pass throws.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
            }
            list.setSelection(0);
            AppHarness.settle();
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Walks the tree depth-first and taps the first shown TextView whose text matches ignoring
     * case, so "Delete" matches "DELETE". The test fails when nothing matches.
     */
    static void clickText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
                v.performClick();
                AppHarness.settle();
                return;
            }
        }
        fail("nothing shows " + text);
    }

    /**
     * Collects the views in pre-order: the root first, then each child's whole subtree in child
     * order.
     */
    static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /**
     * Only cards laid out as children are checked. Null means no shown card has that title, which
     * the undo test relies on through `assertNull`.
     */
    static WorkoutDayCard card(View listHost, String title) {
        ListView list = (ListView) listHost.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof WorkoutDayCard && texts(v).contains(title)) return (WorkoutDayCard) v;
        }
        return null;
    }

    /** Taps the card's schedule line and the given item of the menu it opens. */
    static void cardMenu(WorkoutDayCard card, int itemId) throws Exception {
        // The tap creates the card's popup, which is read from the private `scheduledMenu` field.
        // The item must be visible, and `performIdentifierAction` then runs it as if it had been
        // tapped.
        card.findViewById(R.id.scheduled_container).performClick();
        Field f = WorkoutDayCard.class.getDeclaredField("scheduledMenu");
        f.setAccessible(true);
        PopupMenu menu = (PopupMenu) f.get(card);
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        menu.getMenu().performIdentifierAction(itemId, 0);
        AppHarness.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addToTodayShowsOnSchedulesAndRemoveWithUndo() throws Exception {
        ScheduleActivity a = launch();
        WorkoutDayFragment todayPage = page(a, 0);
        // The hint's GOT IT gives way to the day's list.
        todayPage.getView().findViewById(android.R.id.button1).performClick();
        AppHarness.settle();

        // The empty day's create card opens a new workout for that day.
        WorkoutDayCard create = null;
        // The last shown card in tree order is kept. If no card is shown, the click below throws.
        for (View v : all(todayPage.getView())) if (v instanceof WorkoutDayCard && v.isShown()) create = (WorkoutDayCard) v;
        create.performClick();
        Intent created = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkoutCreateActivity.class.getName(), created.getComponent().getClassName());
        // The new-workout screen gets today's date int in `extra_day`; the fallback of -1 would
        // fail the check.
        assertEquals(DateHelper.today(), created.getIntExtra("extra_day", -1));

        // Done with nothing checked adds nothing.
        addWorkouts(a, todayPage.getView());
        assertEquals(0, today().size());

        addWorkouts(a, todayPage.getView(), "Leg Day");
        assertEquals(1, today().size());
        assertEquals("Leg Day", today().get(0).name);
        assertNotNull(card(todayPage.getView(), "Leg Day"));
        // Its exercise rows show their muscle icons.
        ImageView icon = (ImageView) card(todayPage.getView(), "Leg Day").findViewById(android.R.id.icon);
        // The icon is not a bitmap at first, so the test polls until it becomes one.
        AppHarness.waitUntil("muscle icon", () -> icon.getDrawable() instanceof BitmapDrawable);

        // The agenda's row for today opens the day screen.
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Position 2 is the agenda page.
        pager.setCurrentItem(2);
        AppHarness.settle();
        ListView agenda = (ListView) ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 2))
                .getView().findViewById(android.R.id.list);
        int row = -1;
        // Every adapter item is scanned, not only the shown rows. Items that are not `WorkoutDay`
        // are skipped, and the last one dated today wins.
        for (int i = 0; i < agenda.getCount(); i++) {
            Object item = agenda.getItemAtPosition(i);
            if (item instanceof WorkoutDay && DateHelper.toDateInt(((WorkoutDay) item).date) == DateHelper.today()) row = i;
        }
        assertTrue(row >= 0);
        // Scrolling to the row lays it out, so the text check below can see "Leg Day".
        agenda.setSelection(row);
        AppHarness.settle();
        assertTrue(texts(agenda).contains("Leg Day"));
        agenda.performItemClick(null, row, agenda.getItemIdAtPosition(row));
        ScheduleDayActivity day = follow(a, ScheduleDayActivity.class);
        // The title is today's weekday, short month and day, formatted with the US locale.
        assertEquals(new java.text.SimpleDateFormat("EEEE, MMM d", java.util.Locale.US).format(new java.util.Date()),
                day.getTitle().toString());
        WorkoutDayCard dayCard = card(day.findViewById(R.id.content), "Leg Day");
        assertNotNull(dayCard);

        // Remove it there and let the snackbar go: the instance is deleted.
        cardMenu(dayCard, R.id.menu_remove_today);
        Snackbar bar = SnackbarManager.getCurrentSnackbar();
        assertEquals(day.getString(R.string.workout_removed), bar.getText().toString());
        // While the snackbar shows, the instance is still in the database; removal waits for the
        // snackbar to go.
        assertEquals(1, today().size());
        // Ten seconds of main-looper time lets the snackbar run out, and only then is the instance
        // deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHarness.settle();
        assertEquals(0, today().size());

        // Added again and removed on today's page, Undo keeps it.
        todayPage = page(a, 0);
        addWorkouts(a, todayPage.getView(), "Leg Day");
        assertEquals(1, today().size());
        cardMenu(card(todayPage.getView(), "Leg Day"), R.id.menu_remove_today);
        // The card leaves the page at once, even though the row is still stored.
        assertNull(card(todayPage.getView(), "Leg Day"));
        // `sb__action` is the snackbar's action button, here Undo. After the same ten-second wait,
        // the instance and its card are still there.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHarness.settle();
        assertEquals(1, today().size());
        assertNotNull(card(todayPage.getView(), "Leg Day"));
    }

    private List<WorkoutInstanceExercise> rows(int instanceId) throws Exception {
        return WorkoutInstanceExerciseQueries.findForWorkoutInstance(app.context, instanceId);
    }

    /**
     * The names are returned in the order of the rows, so reorder checks can compare whole lists.
     */
    private static List<String> names(List<WorkoutInstanceExercise> rows) {
        List<String> out = new ArrayList<>();
        for (WorkoutInstanceExercise r : rows) out.add(r.exercise.name);
        return out;
    }

    /** Clicks the item with the given title in the popup menu shown last. */
    private static void clickPopupItem(String title) {
        // The latest popup window the application recorded is used. Items are matched on
        // `String.valueOf` of each adapter item, and the test fails when no title matches.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppHarness.settle();
                return;
            }
        }
        fail("no popup item " + title);
    }

    private ScheduleDayWorkoutActivity openInstance(ScheduleActivity a, WorkoutDayFragment page, String title) {
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // `getPositionForView` gives the adapter position; subtracting the first visible position
        // turns it into the child index the click needs.
        int pos = list.getPositionForView(card(page.getView(), title));
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        return follow(a, ScheduleDayWorkoutActivity.class);
    }

    @Test
    public void scheduledWorkoutChanges() throws Exception {
        ScheduleActivity a = launch();
        WorkoutDayFragment todayPage = page(a, 0);
        todayPage.getView().findViewById(android.R.id.button1).performClick();
        AppHarness.settle();
        addWorkouts(a, todayPage.getView(), "Upper Body Strength");
        final int id = today().get(0).localId;
        // The instance's exercise rows can appear later than the instance, so the test waits until
        // all four are stored.
        AppHarness.waitUntil("exercises", () -> { try { return rows(id).size() == 4; } catch (Exception e) { return false; } });
        List<String> before = names(rows(id));

        ScheduleDayWorkoutActivity d = openInstance(a, todayPage, "Upper Body Strength");
        com.mobeta.android.dslv.DragSortListView list =
                (com.mobeta.android.dslv.DragSortListView) d.findViewById(android.R.id.list);
        // The first exercise row shows whole below the name bar.
        assertTrue(list.getTop() + list.getChildAt(0).getTop() >= d.findViewById(R.id.quick_return).getBottom());

        // Reorder: the first exercise dragged to the third place.
        Field drop = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((com.mobeta.android.dslv.DragSortListView.DropListener) drop.get(list)).drop(0, 2);
        AppHarness.settle();
        assertEquals(java.util.Arrays.asList(before.get(1), before.get(2), before.get(0), before.get(3)), names(rows(id)));
        before = names(rows(id));

        // Remove one from its row menu; it goes once the undo time is over.
        find(row(list, before.get(0)), android.widget.ImageButton.class).performClick();
        clickPopupItem(d.getString(R.string.remove));
        // After eight seconds of looper time the removal is stored. B, C, A, D becomes C, A, D,
        // which is `before.subList(1, 4)`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AppHarness.settle();
        assertEquals(before.subList(1, 4), names(rows(id)));

        // Remove several: select two rows, remove, confirm.
        list.setItemChecked(list.getPositionForView(row(list, before.get(1))), true);
        list.setItemChecked(list.getPositionForView(row(list, before.get(2))), true);
        AppHarness.settle();
        // With rows checked, a Delete label is shown on the screen, so it is found by text from
        // the decor view, and the dialog's positive button confirms.
        clickText(d.getWindow().getDecorView(), d.getString(R.string.delete));
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        assertEquals(before.subList(3, 4), names(rows(id)));

        // Add exercises: the "+" opens the catalogue; checked ones join when done.
        d.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(WorkoutInstanceExerciseSelectActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<WorkoutInstanceExerciseSelectActivity> picker =
                Robolectric.buildActivity(WorkoutInstanceExerciseSelectActivity.class, next).setup();
        WorkoutInstanceExerciseSelectActivity pick = picker.get();
        AppHarness.settle();
        ListView catalogue = (ListView) pick.findViewById(android.R.id.list);
        for (String name : new String[] {"Crunch", "Treadmill Run"}) {
            // The whole catalogue is scanned by adapter position. Each match is scrolled into view
            // before its child index is worked out from the first visible position.
            for (int i = 0; i < catalogue.getCount(); i++) {
                Object item = catalogue.getItemAtPosition(i);
                if (item instanceof com.dralerex.android.data.Exercise && name.equals(((com.dralerex.android.data.Exercise) item).name)) {
                    catalogue.setSelection(i);
                    AppHarness.settle();
                    find(catalogue.getChildAt(i - catalogue.getFirstVisiblePosition()), CheckBox.class).performClick();
                }
            }
        }
        shadowOf(pick).clickMenuItem(android.R.id.home);
        assertTrue(pick.isFinishing());
        picker.pause().stop().destroy();
        AppHarness.settle();
        // The one remaining exercise plus the two added gives three rows.
        assertEquals(3, rows(id).size());
        assertTrue(names(rows(id)).containsAll(java.util.Arrays.asList("Crunch", "Treadmill Run")));

        // Move it to tomorrow: Schedule, one day on in the picker, Done.
        d.findViewById(R.id.schedule).performClick();
        AppHarness.settle();
        // The `›` control in the scheduler moves the picker forward; a single tap is expected to
        // land on tomorrow.
        clickText(d.findViewById(R.id.scheduler_frame), "\u203a");
        // The bottom-left button is tapped before Done, so the check below covers bars being
        // restored after it.
        d.findViewById(R.id.btn_bottom_left).performClick();
        AppHarness.settle();
        d.findViewById(R.id.btn_done).performClick();
        AppHarness.settle();
        // The stored day must now be tomorrow's date int.
        assertEquals(DateHelper.tomorrow(), (int) WorkoutInstanceQueries.findForLocalId(app.context, id).day);
        // The picker closed by Done puts the schedule bar back, even after a bottom button.
        assertEquals(View.GONE, d.findViewById(R.id.scheduler_bar).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.schedule_bottom_bar).getVisibility());
        assertFalse(d.isDoneDiscardShown());

        // Delete it from the menu: the instance and its rows go.
        shadowOf(d).clickMenuItem(R.id.remove);
        AppHarness.settle();
        assertTrue(d.isFinishing());
        assertNull(WorkoutInstanceQueries.findForLocalId(app.context, id));
        assertEquals(0, rows(id).size());
    }

    @Test
    public void startTrackingAndAddDeletedWorkoutBack() throws Exception {
        ScheduleActivity a = launch();
        WorkoutDayFragment todayPage = page(a, 0);
        todayPage.getView().findViewById(android.R.id.button1).performClick();
        AppHarness.settle();
        addWorkouts(a, todayPage.getView(), "Leg Day");
        WorkoutInstance wi = today().get(0);

        // Do it now starts tracking this instance.
        ScheduleDayWorkoutActivity d = openInstance(a, todayPage, "Leg Day");
        d.findViewById(R.id.do_it_now).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(TrackingWorkoutActivity.class.getName(), next.getComponent().getClassName());
        // The tracking screen gets the instance's local id in `workoutInstanceId`.
        assertEquals((int) wi.localId, next.getIntExtra("workoutInstanceId", -1));
        // Setting up the tracking activity is what the test expects to stamp a start time, checked
        // as `started > 0`.
        Robolectric.buildActivity(TrackingWorkoutActivity.class, next).setup();
        AppHarness.settle();
        assertTrue(WorkoutInstanceQueries.findForLocalId(app.context, wi.localId).started > 0);

        // Its workout deleted (a started instance stays), the screen offers to add it back.
        com.dralerex.android.data.process.DataProcessor.runProcess(
                new com.dralerex.android.data.process.DeleteWorkoutRunnable(app.context, wi.workout.localId));
        AppHarness.settle();
        // The workout is still found after the delete and only carries the `deleted` flag, because
        // a started instance still refers to it.
        assertTrue(WorkoutQueries.findWorkoutForLocalId(app.context, wi.workout.localId).deleted);
        ScheduleDayWorkoutActivity again = Robolectric.buildActivity(ScheduleDayWorkoutActivity.class,
                ScheduleDayWorkoutActivity.createIntent(app.context, wi.localId)).setup().get();
        // A fresh day screen for the instance is built. The test waits until its add item becomes
        // visible, then taps it and expects the flag cleared.
        AppHarness.waitUntil("add offered", () -> shadowOf(again).getOptionsMenu().findItem(R.id.add).isVisible());
        shadowOf(again).clickMenuItem(R.id.add);
        AppHarness.settle();
        assertFalse(WorkoutQueries.findWorkoutForLocalId(app.context, wi.workout.localId).deleted);
    }
}
