/*
 * Walks the workout details screen from the launcher: creating a workout, renaming it, reordering,
 * adding and removing its exercises, scheduling it, and deleting schedules and the workout. Each
 * change is checked against the stored workouts, exercises, schedules and instances. Helpers such
 * as openWorkouts, createWorkout, workoutNamed, loaded and the three-argument find come in through
 * the static import of WorkoutJobsTest. A second test covers a workout made for a single day,
 * whose schedule deletion removes its one instance.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.follow;
import static com.dralerex.android.AppHarness.skipSignIn;
import static com.dralerex.android.AppHarness.text;
import static com.dralerex.android.WorkoutJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.fragments.AllWorkoutsFragment;
import com.dralerex.android.ui.fragments.ExerciseSelectFragment;
import com.dralerex.android.ui.fragments.WorkoutDetailsFragment;
import com.mobeta.android.dslv.DragSortListView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs of the workout details screen, walked from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutDetailsJobsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    /**
     * Returns names in display order, so reorder and removal checks can compare by position.
     */
    private List<String> exerciseNames(int workoutId) throws Exception {
        List<String> names = new ArrayList<>();
        for (WorkoutExercise we : WorkoutExerciseQueries.getWorkoutExercisesByDisplayOrder(app.context, workoutId)) {
            names.add(we.exercise.name);
        }
        return names;
    }

    /**
     * The details fragment sits in R.id.content. Its action-mode handler is called directly for
     * the removal step.
     */
    private static WorkoutDetailsFragment content(WorkoutDetailsActivity d) {
        return (WorkoutDetailsFragment) d.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Confirms the most recently shown alert dialog, which is the one the action just before it
     * opened. It fails if no dialog was shown.
     */
    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, for the name bar's height
    public void editScheduleAndDeleteAWorkout() throws Exception {
        WorkoutsActivity w = openWorkouts(app);
        ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
        AllWorkoutsFragment all = (AllWorkoutsFragment) pager.getAdapter().instantiateItem(pager, 1);
        // finishUpdate commits the fragment work that instantiateItem began, so the grid fragment
        // has a view before its FAB is clicked.
        pager.getAdapter().finishUpdate(pager);
        AppHarness.settle();
        all.getView().findViewById(R.id.fab).performClick();
        AppHarness.settle();
        WorkoutDetailsActivity d = createWorkout(follow(w, WorkoutCreateActivity.class), "Push");
        int id = workoutNamed(app, "Push").localId;
        // The first exercise row shows whole below the name bar.
        ListView rows = (ListView) d.findViewById(android.R.id.list);
        assertTrue(rows.getTop() + rows.getChildAt(0).getTop() >= d.findViewById(R.id.quick_return).getBottom());
        List<String> start = exerciseNames(id);
        assertEquals(2, start.size());

        // Rename through the name field.
        EditText name = (EditText) d.findViewById(R.id.name);
        // The rename is stored on the editor's done action, not on each text change.
        name.performClick();
        name.setText("Push day");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHarness.settle();
        assertEquals("Push day", WorkoutQueries.findWorkoutForLocalId(app.context, id).name);

        // Reorder: drop the first row below the second.
        DragSortListView list = (DragSortListView) d.findViewById(android.R.id.list);
        // No drag gesture is simulated. The private drop listener is reached by reflection and
        // called with drop(0, 1), as the end of a drag would, which swaps the first two exercises.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(0, 1);
        AppHarness.settle();
        assertEquals(start.get(1), exerciseNames(id).get(0));
        assertEquals(start.get(0), exerciseNames(id).get(1));

        // Add an exercise through the FAB and the exercise picker.
        d.findViewById(R.id.fab).performClick();
        AppHarness.settle();
        WorkoutExerciseSelectActivity pick = follow(d, WorkoutExerciseSelectActivity.class);
        ExerciseSelectFragment sel = (ExerciseSelectFragment) pick.getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
        ListView choices = sel.getListView();
        // The choice at position 2 is checked directly. Going home saves it, taking the workout
        // from 2 exercises to 3.
        find(choices.getAdapter().getView(2, null, choices), CheckBox.class, null).setChecked(true);
        shadowOf(pick).clickMenuItem(android.R.id.home);
        AppHarness.settle();
        assertTrue(pick.isFinishing());
        assertEquals(3, exerciseNames(id).size());
        
        // Remove the first row through the selection mode and its confirmation.
        list.setItemChecked(0, true);
        AppHarness.settle();
        // The name is captured before removal, so the check after it can show that exactly this
        // exercise is gone.
        String removed = exerciseNames(id).get(0);
        content(d).onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(R.id.menu_remove));
        AppHarness.settle();
        confirmDialog();
        assertEquals(2, exerciseNames(id).size());
        assertFalse(exerciseNames(id).contains(removed));

        // Schedule every Monday and Wednesday until the proposed end date.
        d.findViewById(R.id.schedule).performClick();
        AppHarness.settle();
        View picker = d.findViewById(R.id.scheduler_frame);
        find(picker, RadioButton.class, "Repeat").performClick();
        // Goes from Sunday to Saturday, finding each checkbox by its localized short weekday name.
        // Only Monday and Wednesday are left checked.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox box = find(picker, CheckBox.class, DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORT));
            box.setChecked(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
        }
        AppHarness.settle();
        d.findViewById(R.id.btn_done).performClick();
        AppHarness.settle();
        Schedule schedule = ScheduleQueries.findScheduleForWorkout(app.context, id);
        assertNotNull(schedule);
        assertEquals(Schedule.ScheduleType.REPEAT, schedule.scheduleType);
        List<WorkoutInstance> instances = WorkoutInstanceQueries.findForSchedule(app.context, schedule.localId);
        // Only a lower bound on the count is checked, but every instance must fall on a Monday or
        // a Wednesday.
        assertTrue(instances.size() >= 8);
        for (WorkoutInstance wi : instances) {
            int weekday = DateHelper.toCalendar(wi.day).get(Calendar.DAY_OF_WEEK);
            assertTrue(weekday == Calendar.MONDAY || weekday == Calendar.WEDNESDAY);
        }
        // Saving the schedule also opens the day screen, recorded as the details screen's next
        // started activity.
        assertEquals(ScheduleDayWorkoutActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // Reopened from the workouts grid, the schedule shows again.
        all.gridView.performItemClick(null, 0, 0);
        AppHarness.settle();
        WorkoutDetailsActivity again = loaded(follow(w, WorkoutDetailsActivity.class));
        View root = again.getWindow().getDecorView();
                // The reopened screen labels its button as reschedule and shows Repeat. The days
                // appear as the localized short names of Monday and Wednesday, joined by a comma
                // and a space.
                assertEquals(again.getString(R.string.reschedule), text(root, R.id.schedule_text));
        assertEquals(again.getString(R.string.sp_repeat), text(root, R.id.btn_left_label));
        assertEquals(DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_SHORT) + ", "
                + DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_SHORT), text(root, R.id.btn_left_value));

        // With today added and saved twice, the day screen opened is today's instance, which exists.
        for (int save = 0; save < 2; save++) {
            // Each pass first drains the previously recorded start, so the intent read after the
            // loop is the one from the second save.
            shadowOf(again).getNextStartedActivity();
            again.findViewById(R.id.schedule).performClick();
            AppHarness.settle();
            find(again.findViewById(R.id.scheduler_frame), CheckBox.class, DateUtils.getDayOfWeekString(
                    Calendar.getInstance().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_SHORT)).setChecked(true);
            AppHarness.settle();
            again.findViewById(R.id.btn_done).performClick();
            AppHarness.settle();
        }
        // The day screen's EXTRA_ID must name an instance that exists and falls on today, even
        // after the schedule was saved twice with today added.
        WorkoutInstance opened = WorkoutInstanceQueries.findForLocalId(app.context,
                shadowOf(again).getNextStartedActivity().getIntExtra("EXTRA_ID", -1));
        assertNotNull(opened);
        assertEquals(DateHelper.today(), (int) opened.day);

        // Delete the schedule: it goes with its instances from today on.
        shadowOf(again).clickMenuItem(R.id.remove_schedule);
        AppHarness.settle();
        confirmDialog();
        assertNull(ScheduleQueries.findScheduleForWorkout(app.context, id));
        assertTrue(WorkoutInstanceQueries.findForScheduleInFuture(app.context, schedule.localId, true).isEmpty());
        assertTrue(again.isFinishing());

        // Track now, then delete the workout.
        WorkoutDetailsActivity last = Robolectric_open(w, id);
        // Do it now starts tracking. With the schedule's instances gone, exactly one instance
        // exists for today.
        last.findViewById(R.id.do_it_now).performClick();
        AppHarness.settle();
        assertEquals(TrackingWorkoutActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today()).size());
        // Removal after confirmation finishes the screen. The workout must either be gone or be
        // flagged deleted.
        shadowOf(last).clickMenuItem(R.id.remove);
        AppHarness.settle();
        confirmDialog();
        assertTrue(last.isFinishing());
        Workout gone = WorkoutQueries.findWorkoutForLocalId(app.context, id);
        assertTrue(gone == null || gone.deleted);
    }

    @Test
    public void deletingTheScheduleOfAWorkoutMadeForADayRemovesItsInstance() throws Exception {
        ScheduleActivity a = AppHarness.launch();
        // Waits for at least 3 stored workouts. A query that throws counts as not ready yet.
        AppHarness.waitUntil("catalogue", () -> {
            try { return WorkoutQueries.findAll(app.context).size() >= 3; } catch (Exception e) { return false; }
        });
        skipSignIn(a);
        // Creating from the schedule for today makes a one-off workout named Once, using the first
        // exercise. Saving opens the day screen and stores one instance for today.
        a.createWorkoutForDay(DateHelper.today());
        AppHarness.settle();
        WorkoutCreateActivity c = follow(a, WorkoutCreateActivity.class);
        ExerciseSelectFragment sel = (ExerciseSelectFragment) c.getSupportFragmentManager().findFragmentByTag("ExerciseSelectFragment");
        ListView choices = sel.getListView();
        find(choices.getAdapter().getView(0, null, choices), CheckBox.class, null).setChecked(true);
        sel.nameField.setText("Once");
        shadowOf(c).clickMenuItem(android.R.id.home);
        AppHarness.settle();
        assertTrue(c.isFinishing());
        assertEquals(ScheduleDayWorkoutActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        List<WorkoutInstance> today = WorkoutInstanceQueries.findAllWorkoutInstancesForDay(app.context, DateHelper.today());
        assertEquals(1, today.size());
        int id = today.get(0).workout.localId;

        // The details screen is built straight from newIntent for that workout and waited on with
        // loaded before its menu is used.
        WorkoutDetailsActivity d = org.robolectric.Robolectric.buildActivity(WorkoutDetailsActivity.class,
                WorkoutDetailsActivity.newIntent(a, id)).setup().get();
        loaded(d);
        shadowOf(d).clickMenuItem(R.id.remove_schedule);
        AppHarness.settle();
        // For a workout made for a day, the confirmation shows the confirm_delete_onthefly
        // message. Confirming removes its instance and finishes the screen.
        assertEquals(d.getString(R.string.confirm_delete_onthefly),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmDialog();
        assertNull(WorkoutInstanceQueries.findByWorkout(app.context, id));
        assertTrue(d.isFinishing());
    }

    private static WorkoutDetailsActivity Robolectric_open(WorkoutsActivity w, int id) {
        // Opens the workout through the Workouts screen, settles, and returns the details screen
        // built from the recorded intent once loaded.
        w.openWorkout(id);
        AppHarness.settle();
        return loaded(follow(w, WorkoutDetailsActivity.class));
    }
}
