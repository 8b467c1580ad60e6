/*
 * Checks the progress screens against rows seeded in the local database and against the harness
 * server. The first test writes completed workouts and body-weight entries directly through the
 * DAOs and data processes, then reads the dashboard's counts, anatomy chart layers and volume
 * breakdown for two periods, and the body-weight list. The second test signs a user in and
 * creates, edits and deletes body-weight entries through the entry screen. This includes a gallery
 * photo picked across screen recreation, and the test follows the rows to the server and through
 * sign-out. Small helpers open screens, find dialogs by tag and fill the weight and date pickers,
 * settling the app after each action so that later lookups see committed fragments and finished
 * background work.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import co.touchlab.android.scrollpicker.widget.ScrollPicker;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.process.CreateUpdateProfileStatEntry;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.ProfileStatsEntryQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.LogoutCommand;
import com.dralerex.android.ui.fragments.ProfileEntryFragment;
import com.dralerex.android.ui.views.AnatomyChartView;
import com.dralerex.android.ui.widget.SkinnySpinner;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProgressJobsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    /**
     * Converts the calendar day n days before today to the app's integer date; the same value
     * seeds rows and later looks entries up by id, so both sides agree on the day.
     */
    private static int daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return DateHelper.toDateInt(c);
    }

    /** A completed workout on the given day with one exercise of the group and one set. */
    private void trained(int day, MuscleGroup group, float weight, int reps) throws Exception {
        // Each call creates its own exercise, so every workout adds one exercise to the counts and
        // weight × reps of volume to its group.
        Exercise e = new Exercise("Test " + group, group, "", Equipment.BARBELL);
        ExerciseQueries.getDao(app.context).create(e);
        WorkoutInstance wi = new WorkoutInstance();
        wi.name = "Test workout";
        wi.day = day;
        // Only completed workouts are created, with no tracking session behind them.
        wi.completed = true;
        WorkoutInstanceQueries.getDao(app.context).create(wi);
        WorkoutInstanceExercise wie = new WorkoutInstanceExercise();
        wie.workoutInstance = wi;
        wie.exercise = e;
        WorkoutInstanceExerciseQueries.getDao(app.context).create(wie);
        WorkoutInstanceExerciseSet set = new WorkoutInstanceExerciseSet(weight, reps);
        set.workoutInstanceExercise = wie;
        WorkoutInstanceExerciseSetQueries.getDao(app.context).create(set);
    }

    /**
     * An alpha above zero means the chart highlights that muscle; zero means it is untouched.
     */
    private static int alpha(AnatomyChartView view, int layerId) {
        return ((LayerDrawable) view.getDrawable()).findDrawableByLayerId(layerId).getAlpha();
    }

    private static void settleAnimations() {
        AppHarness.settle();
        // Idling the main looper for two seconds runs delayed posts such as chart animations; the
        // second settle finishes whatever they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHarness.settle();
    }

    @Test
    public void dashboardShowsTotalsMusclesAndBodyWeights() throws Exception {
        // The launcher opens before seeding; the stats screen, built later, reads the seeded rows.
        ScheduleActivity launcher = AppHarness.launch();
        trained(DateHelper.today(), MuscleGroup.CHEST, 100f, 5);
        trained(daysAgo(2), MuscleGroup.BACK, 80f, 10);
        trained(daysAgo(20), MuscleGroup.THIGHS, 120f, 5);
        // Body weights of 180 and 182 are logged one and three days back.
        DataProcessor.runProcess(new CreateUpdateProfileStatEntry(app.context, daysAgo(1), 180, null));
        DataProcessor.runProcess(new CreateUpdateProfileStatEntry(app.context, daysAgo(3), 182, null));
        AppHarness.settle();

        // The progress click only starts StatsActivity; the captured intent is built here so the
        // screen runs under the test.
        launcher.onProgressClick(null);
        AppHarness.settle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), next.getComponent().getClassName());
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, next).setup().get();
        settleAnimations();

        // First open: the last 7 days.
        assertEquals("2", ((TextView) stats.findViewById(R.id.card_workouts_num)).getText().toString());
        assertEquals("2", ((TextView) stats.findViewById(R.id.card_exercises_num)).getText().toString());
        AnatomyChartView front = (AnatomyChartView) stats.findViewById(R.id.muscle_view_front);
        AnatomyChartView rear = (AnatomyChartView) stats.findViewById(R.id.muscle_view_rear);
        // Chest today and back two days ago fall in the week, but thighs from 20 days back do not,
        // so the quads stay at zero alpha.
        assertTrue(alpha(front, R.id.anatomy_pecs) > 0);
        assertTrue(alpha(rear, R.id.anatomy_rear_middle_back) > 0);
        assertEquals(0, alpha(front, R.id.anatomy_quads));
        assertTrue(stats.findViewById(R.id.body_weight_chart_container).isShown());

        // Another period: the last 30 days take in the older workout.
        SkinnySpinner period = (SkinnySpinner) stats.findViewById(R.id.spinner);
        assertNotNull(period);
        // Position 1 is the 30-day period, which takes in the thigh workout and raises both counts
        // to 3.
        period.setSelection(1);
        settleAnimations();
        assertEquals("3", ((TextView) stats.findViewById(R.id.card_workouts_num)).getText().toString());
        assertEquals("3", ((TextView) stats.findViewById(R.id.card_exercises_num)).getText().toString());
        assertTrue(alpha(front, R.id.anatomy_quads) > 0);
        // The muscle card turns to the volume breakdown: chest 500 of 1900 lb.
        stats.findViewById(R.id.card_muscle_view).performClick();
        List<String> texts = AppHarness.texts(stats);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(MuscleGroup.CHEST.getName(), "500", "26.3")));

        // The body-weight card opens the list of entries, newest first.
        stats.findViewById(R.id.card_body_weight).performClick();
        settleAnimations();
        // While the body-weight list is shown, the title changes and the drawer indicator is
        // turned off.
        assertEquals(stats.getString(R.string.body_weight_progress), stats.getTitle().toString());
        assertFalse(stats.drawerToggle.isDrawerIndicatorEnabled());
        ListView list = (ListView) stats.getSupportFragmentManager()
                .findFragmentByTag("ProgressProfileFragment").getView().findViewById(android.R.id.list);
        // Newest first puts the entry from one day back at index 0; each weight line starts with
        // the number and a space.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(daysAgo(1), (int) ((ProfileStatsEntry) list.getAdapter().getItem(0)).date);
        texts = AppHarness.texts(stats);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("180 ")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("182 ")));
    }

    /** Progress, from the launcher: the drawer entry, then the body-weight card. */
    private StatsActivity openBodyWeights(ScheduleActivity launcher) {
        // Same path as the dashboard test, ending with the list fragment that the card click adds.
        launcher.onProgressClick(null);
        AppHarness.settle();
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        settleAnimations();
        stats.findViewById(R.id.card_body_weight).performClick();
        settleAnimations();
        return stats;
    }

    /**
     * The entry activity adds its form under this tag.
     */
    private static ProfileEntryFragment form(ProgressProfileEntryActivity entry) {
        return (ProfileEntryFragment) entry.getSupportFragmentManager().findFragmentByTag("ProgressProfileEntryFragment");
    }

    /**
     * Settling first commits the pending dialog; a missing dialog fails with its tag as the
     * message.
     */
    private static DialogFragment dialog(ProfileEntryFragment form, String tag) {
        AppHarness.settle();
        DialogFragment d = (DialogFragment) form.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d;
    }

    /**
     * Types the weight into the picker's input field and presses the dialog's save button.
     */
    private static void pickWeight(ProfileEntryFragment form, int weight) {
        form.weightView.performClick();
        View picker = dialog(form, "BodyWeightDialog").getView();
        ((ScrollPicker) picker.findViewById(R.id.picker_weight)).getInputField().setText(String.valueOf(weight));
        picker.findViewById(R.id.save_button).performClick();
        AppHarness.settle();
    }

    /**
     * Moves the form's date picker to n days before today and confirms it with the positive
     * button.
     */
    private static void pickDate(ProfileEntryFragment form, int daysAgo) {
        form.dateView.performClick();
        DatePickerDialog d = (DatePickerDialog) dialog(form, "frag_date_picker").getDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
    }

    /**
     * The home item saves: a valid form finishes the activity, and one without a weight stays
     * open.
     */
    private static void save(ProgressProfileEntryActivity entry) {
        shadowOf(entry).clickMenuItem(android.R.id.home);
        AppHarness.settle();
    }

    @Test
    public void bodyWeightEntriesAreSavedWithPhotoEditedAndDeleted() throws Exception {
        // A signed-in user (the device account and the uuid user/login hands out for it).
        shadowOf(AccountManager.get(app.context)).addAccount(new Account("p@b.c", "com.google"));
        // The harness server hands out the user id for this account; storing it with the email
        // makes uploads go to that user's rows.
        String uuid = app.server.userFor("local:p@b.c");
        AppPreferences.getInstance(app.context).putString("heavy_id", uuid);
        AppPreferences.getInstance(app.context).putString("account_email", "p@b.c");
        ScheduleActivity launcher = AppHarness.launch();
        StatsActivity stats = openBodyWeights(launcher);
        Fragment list = stats.getSupportFragmentManager().findFragmentByTag("ProgressProfileFragment");

        // The empty list's button opens a new entry; without a weight it is refused.
        list.getView().findViewById(R.id.empty_text).performClick();
        ProgressProfileEntryActivity entry = follow(stats, ProgressProfileEntryActivity.class);
        // Saving with no weight sets an error on the weight view and writes nothing.
        save(entry);
        assertNotNull(form(entry).weightView.getError());
        assertFalse(entry.isFinishing());
        assertTrue(ProfileStatsEntryQueries.getAll(app.context).isEmpty());
        pickDate(form(entry), 2);
        // A cleared weight box is not taken: the dialog stays open.
        form(entry).weightView.performClick();
        View picker = dialog(form(entry), "BodyWeightDialog").getView();
        ((ScrollPicker) picker.findViewById(R.id.picker_weight)).getInputField().setText("");
        // An empty input is refused, so the dialog is still showing afterwards.
        picker.findViewById(R.id.save_button).performClick();
        assertTrue(dialog(form(entry), "BodyWeightDialog").getDialog().isShowing());
        pickWeight(form(entry), 180);
        save(entry);
        assertTrue(entry.isFinishing());

        // A second entry, through the list's add button, with a photo picked from the gallery.
        list.getView().findViewById(R.id.fab).performClick();
        // Built through a controller, not follow, so this entry screen can be recreated while the
        // gallery pick is pending.
        ActivityController<ProgressProfileEntryActivity> picking = Robolectric.buildActivity(
                ProgressProfileEntryActivity.class, shadowOf(stats).getNextStartedActivity()).setup();
        entry = picking.get();
        pickDate(form(entry), 5);
        pickWeight(form(entry), 182);
        form(entry).getView().findViewById(R.id.add_photo).performClick();
        dialog(form(entry), "ChoosePhotoPromptDialogFragment").getView().findViewById(R.id.pick_gallery).performClick();
        // The gallery choice starts ACTION_PICK for a result, which is delivered below with
        // request code 1.
        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 8 × 8 PNG in the cache directory is the file whose Uri comes back as the picked
        // image.
        File image = new File(app.context.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The entry screen is recreated while the gallery is open.
        entry = picking.recreate().get();
        // The result reaches the recreated instance, so the form must take the photo after
        // recreation.
        AppHarness.settle();
        shadowOf(entry).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        final ProfileEntryFragment withPhoto = form(entry);
        // The photo is copied in the background; the test polls until the form holds the copy's
        // path, and that file must exist on disk.
        AppHarness.waitUntil("photo copied", () -> withPhoto.photoUri != null);
        assertTrue(new File(withPhoto.photoUri).exists());
        // Recreated again, the still new entry keeps its photo and offers no delete.
        entry = picking.recreate().get();
        // An entry not yet saved must keep its pending photo through recreation and offer no
        // delete item.
        AppHarness.settle();
        assertNotNull("photo dropped on reload", form(entry).photoUri);
        assertFalse("delete offered", shadowOf(entry).getOptionsMenu().findItem(R.id.delete).isVisible());
        save(entry);

        // Entries are found by their integer date, so the day picked in the form acts as the key;
        // the first entry got no photo.
        ProfileStatsEntry first = ProfileStatsEntryQueries.findById(app.context, daysAgo(2));
        ProfileStatsEntry second = ProfileStatsEntryQueries.findById(app.context, daysAgo(5));
        assertEquals(180, (int) first.weight);
        assertNull(first.photoPath);
        assertEquals(182, (int) second.weight);
        // Both reach the server; the photo upload replaces the local path with the server's.
        AppHarness.waitUntil("stats uploaded", () -> app.server.rows(uuid, "stats").size() == 2);
        // Only the photo entry's server row carries a photo path.
        List<JsonObject> rows = app.server.rows(uuid, "stats");
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.has("photoPath")));
        // After upload the local path is replaced by one under the server's base URL; lookup
        // exceptions are rethrown unchecked inside the polled condition.
        AppHarness.waitUntil("photo path from server", () -> {
            try {
                return ProfileStatsEntryQueries.findById(app.context, daysAgo(5)).photoPath.startsWith(app.server.baseUrl());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ListView listView = (ListView) list.getView().findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());

        // Edit the photo entry from the list, in kilograms: 80 kg are stored as 176 lb.
        AppPreferences.getInstance(app.context).putBoolean("METRIC", true);
        // With the metric preference set before opening, the picker takes kilograms: 80 × 2.2046 ≈
        // 176.4 lb, read back as 176 through the int cast; position 1 is the entry from five days
        // back.
        listView.performItemClick(null, 1, 1);
        entry = follow(stats, ProgressProfileEntryActivity.class);
        assertEquals(daysAgo(5), (int) form(entry).date);
        pickWeight(form(entry), 80);
        save(entry);
        second = ProfileStatsEntryQueries.findById(app.context, daysAgo(5));
        assertEquals(176, (int) second.weight);
        // Changing the weight leaves the stored photo path in place.
        assertNotNull(second.photoPath);

        // Delete the entry without a photo.
        listView.performItemClick(null, 0, 0);
        entry = follow(stats, ProgressProfileEntryActivity.class);
        assertEquals(daysAgo(2), (int) form(entry).date);
        // Delete appears on a saved entry; it finishes the screen and removes the local row, and
        // later the server row.
        shadowOf(entry).clickMenuItem(R.id.delete);
        AppHarness.settle();
        assertTrue(entry.isFinishing());
        assertNull(ProfileStatsEntryQueries.findById(app.context, daysAgo(2)));
        assertEquals(1, listView.getAdapter().getCount());
        AppHarness.waitUntil("server row deleted", () -> app.server.rows(uuid, "stats").size() == 1);

        // Signing out removes the local entries, and the list follows.
        co.touchlab.android.superbus.BusHelper.submitCommandAsync(app.context, new LogoutCommand());
        // The logout command runs asynchronously through the bus; settling lets it finish before
        // the table and the list are checked.
        AppHarness.settle();
        assertTrue(ProfileStatsEntryQueries.getAll(app.context).isEmpty());
        assertEquals(0, listView.getAdapter().getCount());
    }
}
