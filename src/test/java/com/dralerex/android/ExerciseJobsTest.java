/*
 * Robolectric tests that drive the exercise screens as a user would, through the launcher, the
 * drawer, the spinners, the overflow popups, the pager and the menus, with AppHarness settling
 * background work after each step. Three scenarios run: filtering, searching, adding to a workout
 * and related exercises in the catalogue; the details pages with images, video and the FAB; and
 * creating, editing and deleting an exercise. Grid helpers locate items by the Exercise objects
 * that the grid's adapter returns. Assertions check both the on-screen texts and the app's
 * database, read through its query classes.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.follow;
import static com.dralerex.android.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.process.AddWorkoutInstanceExerciseSetRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.fragments.ExerciseCreateEditFragment;
import com.dralerex.android.ui.fragments.ExerciseFragment;
import com.dralerex.android.ui.fragments.ExerciseListFragment;
import com.dralerex.android.ui.views.WorkoutItem;
import com.dralerex.android.ui.widget.CustomViewPager;
import com.dralerex.android.ui.widget.SkinnySpinner;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {
    /**
     * The rule stops the stub server in a finally block after each test, so a failing test still
     * shuts it down.
     */
    @Rule
    public final AppHarness app = AppHarness.rule();

    @Before
    public void setUp() throws Exception {
        // Spinners report a selection on their next layout, as on a device (not at once).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the real spinner selection mode from carrying over into
        // other test classes run in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private ExercisesActivity openCatalogue() throws Exception {
        // Launching may start the sign-in screen; the drain loop after this pops every started
        // intent, so the next intent that follow() reads is the one started by the drawer tap.
        ScheduleActivity launcher = AppHarness.launch();
        // Sign-in is offered at the first start: not part of these jobs.
        while (shadowOf(launcher).getNextStartedActivity() != null) { }
        AppHarness.waitUntil("catalogue", () -> {
            try {
                // The later assertions of a full, unfiltered grid expect ten exercises, so the
                // catalogue is opened only once the database holds that many.
                return ExerciseQueries.find(app.context, null, null, false).size() == 10;
            } catch (Exception e) {
                // Wrapped because a BooleanSupplier lambda cannot throw checked exceptions.
                throw new RuntimeException(e);
            }
        });
        // The drawer's third entry
        ((ViewGroup) launcher.findViewById(R.id.drawer_items)).getChildAt(2).performClick();
        AppHarness.settle();
        // follow fails the test unless the next started intent is for ExercisesActivity, then sets
        // that activity up and settles.
        ExercisesActivity a = follow(launcher, ExercisesActivity.class);
        return a;
    }

    private static ExerciseListFragment list(ExercisesActivity a) {
        return (ExerciseListFragment) a.getSupportFragmentManager().findFragmentByTag("content");
    }

    /** Names of the exercises the grid adapter now holds. */
    private static List<String> shown(ExerciseListFragment f) {
        // Items that are not Exercise objects, null included, are skipped, so the result lists
        // only exercise names, in grid order.
        List<String> names = new ArrayList<>();
        ListAdapter adapter = f.gridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Exercise) names.add(((Exercise) item).name);
        }
        return names;
    }

    /**
     * Returns the raw adapter position, counting every non-exercise position before it, because
     * that is what setSelection and performItemClick take; a name that is not shown fails the
     * test.
     */
    private static int positionOf(ExerciseListFragment f, String name) {
        ListAdapter adapter = f.gridView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Exercise && name.equals(((Exercise) item).name)) return i;
        }
        throw new AssertionError(name + " not shown");
    }

    /** Taps the card's overflow, then the popup entry with the given title. */
    private static void overflow(ExerciseListFragment f, String name, String entry) {
        int position = positionOf(f, name);
        // Scrolling the item into view first makes sure its card exists as a child of the grid.
        f.gridView.setSelection(position);
        AppHarness.settle();
        // Only visible rows have child views, so the child index is the adapter position minus the
        // first visible position.
        View card = f.gridView.getChildAt(position - f.gridView.getFirstVisiblePosition());
        card.findViewById(R.id.overflow).performClick();
        AppHarness.settle();
        // The overflow opens a popup whose content holds a ListView of MenuItems; the newest
        // PopupWindow is the one just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Titles are CharSequences, so they are compared as strings.
            if (entry.equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                AppHarness.settle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + entry);
    }

    /**
     * Depth-first search that returns the first ListView under v, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static void select(SkinnySpinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches by equals against each item, so this works only for spinners whose items are
            // the label strings themselves.
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // settle runs the layout pass in which the spinner reports the new selection to
                // the fragment.
                AppHarness.settle();
                return;
            }
        }
        throw new AssertionError("no spinner entry " + label);
    }

    @Test
    public void catalogueFiltersSearchAddAndRelated() throws Exception {
        ExercisesActivity a = openCatalogue();
        ExerciseListFragment f = list(a);
        // All ten exercises show before any filter is set.
        assertEquals(10, shown(f).size());
        assertTrue(AppHarness.texts(a).contains("All exercises"));

        // Dismiss the intro card, as a user does.
        a.findViewById(android.R.id.button1).performClick();
        AppHarness.settle();

        // spinner_left holds the muscle groups and spinner_right the equipment, as the selections
        // below show.
        SkinnySpinner muscles = (SkinnySpinner) a.findViewById(R.id.spinner_left);
        SkinnySpinner equipment = (SkinnySpinner) a.findViewById(R.id.spinner_right);
        select(muscles, "Chest");
        // The filters combine: Chest alone leaves two exercises, Chest with Barbell leaves one,
        // and Barbell with All muscles leaves two.
        assertEquals(List.of("Barbell Bench Press", "Dumbbell Fly"), shown(f));
        select(equipment, "Barbell");
        assertEquals(List.of("Barbell Bench Press"), shown(f));
        select(muscles, "All muscles");
        assertEquals(List.of("Barbell Back Squat", "Barbell Bench Press"), shown(f));
        // Filters that match nothing: the empty view offers to clear them.
        select(muscles, "Abs");
        assertTrue(shown(f).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
        assertTrue(AppHarness.texts(a).contains(a.getString(R.string.no_exercises_in_this_view)));
        // Tapping the empty text clears both filters, which brings back all ten exercises.
        a.findViewById(R.id.empty_text).performClick();
        AppHarness.settle();
        assertEquals(10, shown(f).size());

        // Search narrows the list; with no match the grid holds nothing (AbsListView keeps its
        // empty view hidden while a text filter is on).
        MenuItem search = shadowOf(a).getOptionsMenu().findItem(R.id.action_search);
        // Expanding the item gives access to its SearchView; passing false to setQuery submits
        // nothing, so only the change of query text filters the grid.
        MenuItemCompat.expandActionView(search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        searchView.setQuery("curl", false);
        // waitUntil is used instead of a single settle, because the filter's result may arrive
        // after one settle round.
        AppHarness.waitUntil("search narrows", () -> shown(f).size() == 1);
        assertEquals(List.of("Dumbbell Curl"), shown(f));
        searchView.setQuery("zzz", false);
        AppHarness.waitUntil("search empties", () -> shown(f).isEmpty());
        // Collapsing the search clears the query, so all ten exercises must return.
        MenuItemCompat.collapseActionView(search);
        AppHarness.waitUntil("search cleared", () -> shown(f).size() == 10);

        // Add to a workout
        overflow(f, "Crunch", a.getString(R.string.add_to_a_workout));
        // Crunch's overflow entry starts the workout picker for a result.
        WorkoutSingleSelectActivity pick = follow(a, WorkoutSingleSelectActivity.class);
        ListView workouts = (ListView) pick.findViewById(android.R.id.list);
        // Tapping the first workout makes the picker finish with that workout in its result
        // intent.
        workouts.performItemClick(null, 0, workouts.getAdapter().getItemId(0));
        AppHarness.settle();
        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        Workout workout = result.getParcelableExtra("extra_workout");
        // Robolectric does not pass results between activities by itself, so the picker's result
        // is handed to the catalogue by hand, with the intent the catalogue started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        AppHarness.settle();
        List<String> inWorkout = new ArrayList<>();
        // Reads the picked workout's WorkoutExercise rows straight from the database and maps each
        // one back to an exercise name.
        for (WorkoutExercise we : WorkoutExerciseQueries.getDao(app.context).queryForEq("workout_id", workout.localId)) {
            inWorkout.add(ExerciseQueries.findExerciseForLocalId(app.context, we.exercise.localId).name);
        }
        assertTrue(inWorkout.toString(), inWorkout.contains("Crunch"));
        assertTrue(AppHarness.texts(a).contains(a.getString(R.string.added_to_workout)));
        // The snackbar's action opens the details of the workout that was just changed.
        a.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        AppHarness.settle();
        WorkoutDetailsActivity details = follow(a, WorkoutDetailsActivity.class);
        assertEquals(workout.localId.intValue(), details.getIntent().getIntExtra("workout_localId", -1));

        // Related
        overflow(f, "Barbell Bench Press", a.getString(R.string.related_exercises));
        // The related screen must list Dumbbell Fly, which shares Chest with the bench press, and
        // not the bench press itself.
        RelatedExercisesActivity related = follow(a, RelatedExercisesActivity.class);
        assertTrue(AppHarness.texts(related).contains("Dumbbell Fly"));
        assertTrue(!AppHarness.texts(related).contains("Barbell Bench Press"));
    }

    /**
     * Clicks the item the way a tap does, with its real adapter position and id.
     */
    private static void clickItem(ExerciseListFragment f, String name) {
        int position = positionOf(f, name);
        f.gridView.performItemClick(null, position, f.gridView.getAdapter().getItemId(position));
        AppHarness.settle();
    }

    /**
     * Pages are child fragments tagged in the FragmentPagerAdapter form android:switcher:<pager
     * id>:<position>; a page that was never created makes this throw.
     */
    private static View page(ExerciseDetailsActivity d, int position) {
        ExerciseFragment f = (ExerciseFragment) d.getSupportFragmentManager().findFragmentByTag("content");
        return f.getChildFragmentManager().findFragmentByTag("android:switcher:" + f.pager.getId() + ":" + position).getView();
    }

    /**
     * True only when the ImageView's drawable is a BitmapDrawable, which these tests take as a
     * sign that the image has loaded.
     */
    private static boolean bitmap(View parent, int imageId) {
        return ((ImageView) parent.findViewById(imageId)).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Null when no exercise has that name.
     */
    private Exercise exercise(String name) throws Exception {
        for (Exercise e : ExerciseQueries.all(app.context)) if (name.equals(e.name)) return e;
        return null;
    }

    /** Sets tracked today for the bench press in an instance of "Upper Body Strength", through the app's own classes. */
    private void trackBenchSets() throws Exception {
        Exercise bench = exercise("Barbell Bench Press");
        int workoutId = 0;
        // If no workout has that name, workoutId stays 0.
        for (Workout w : WorkoutQueries.getDao(app.context).queryForAll()) if ("Upper Body Strength".equals(w.name)) workoutId = w.localId;
        WorkoutInstance instance = WorkoutInstanceQueries.create(app.context, DateHelper.today(), workoutId);
        WorkoutInstanceExerciseQueries.addExercisesToWorkoutInstance(app.context, instance.localId, List.of(bench));
        WorkoutInstanceExercise wie = WorkoutInstanceExerciseQueries.findUsingWorkoutInstanceAndExercise(app.context, bench.localId, instance.localId);
        // Both sets are added on the data thread; settle then waits for that thread, among others,
        // to go quiet.
        DataProcessor.runProcess(new AddWorkoutInstanceExerciseSetRunnable(app.context, 100f, 5, wie.localId, null));
        DataProcessor.runProcess(new AddWorkoutInstanceExerciseSetRunnable(app.context, 110f, 3, wie.localId, null));
        AppHarness.settle();
    }

    /**
     * NATIVE graphics make Robolectric decode and draw real bitmaps, which the image and
     * muscle-icon checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailsPagesImagesVideoAndAddToWorkout() throws Exception {
        ExercisesActivity a = openCatalogue();
        // The sets are tracked before the details open, so the first load already includes them.
        trackBenchSets();
        clickItem(list(a), "Barbell Bench Press");
        ExerciseDetailsActivity d = follow(a, ExerciseDetailsActivity.class);
        // The name header and the tab strip show from the first open.
        assertEquals(View.VISIBLE, d.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tabs).getVisibility());
        // Each page starts when the user turns to it.
        ExerciseFragment content = (ExerciseFragment) d.getSupportFragmentManager().findFragmentByTag("content");
        // Turning to pages 1 to 3 in order creates each page's fragment, so page() can find all
        // four later.
        for (int i = 1; i < 4; i++) {
            content.pager.setCurrentItem(i);
            AppHarness.settle();
        }
        // The history page loads in the background and may need several settle rounds before the
        // workout's name shows.
        AppHarness.waitUntil("history", () -> texts(page(d, 3)).contains("Upper Body Strength"));

        List<String> details = texts(page(d, 0));
        ImageView muscle = (ImageView) page(d, 0).findViewById(R.id.icon_muscle);
        // The muscle icon loads through the image loader off the main thread, hence waitUntil.
        AppHarness.waitUntil("muscle icon", () -> muscle.getDrawable() instanceof BitmapDrawable);
        assertTrue(details.toString(), details.containsAll(List.of("Chest", "Barbell", "Dumbbell Fly")));
        List<String> steps = texts(page(d, 1));
        // Each step number appears as its own text, next to the step's line.
        assertTrue(steps.toString(), steps.containsAll(List.of("1", "Lower the bar to the chest.", "2", "Press the bar up.")));
        assertTrue(!steps.contains(d.getString(R.string.exercise_media_empty)));
        // The chart_orm container must hold exactly one child; the reload checks below compare
        // against this count.
        ViewGroup orm = (ViewGroup) page(d, 2).findViewById(R.id.chart_orm);
        assertEquals(View.VISIBLE, orm.getVisibility());
        assertEquals(1, orm.getChildCount());
        List<String> history = texts(page(d, 3));
        assertTrue(history.toString(), history.contains("Upper Body Strength"));

        // A reload of the same exercise adds no second chart and no "no media" message.
        BroadcastSender.sendLocalBroadcast(app.context, "EXERCISE_TABLE");
        AppHarness.settle();
        assertEquals(1, orm.getChildCount());
        assertTrue(!texts(page(d, 1)).contains(d.getString(R.string.exercise_media_empty)));
        // Toggling metric reloads with changed weights: one history row, one chart, no "no media".
        AppPreferences.getInstance(app.context).putBoolean("METRIC", !AppPreferences.getInstance(app.context).isMetric());
        // The stored METRIC setting is flipped before the broadcast, so the reload sees the
        // changed unit.
        BroadcastSender.sendLocalBroadcast(app.context, "METRIC_TOGGLE");
        AppHarness.settle();
        // A count of exactly one shows that the history rows were replaced by the reload, not
        // appended.
        assertEquals(1, java.util.Collections.frequency(texts(page(d, 3)), "Upper Body Strength"));
        assertEquals(1, orm.getChildCount());
        // The reloaded chart holds this load's series alone, not the old one beside it.
        ExerciseFragment host = (ExerciseFragment) d.getSupportFragmentManager().findFragmentByTag("content");
        Object stats = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + host.pager.getId() + ":2");
        // ormData is a private field of the page at position 2, read by reflection; a single
        // series shows that the earlier load's series was not kept.
        java.lang.reflect.Field ormData = stats.getClass().getDeclaredField("ormData");
        ormData.setAccessible(true);
        assertEquals(1, ((b.a.b.XYMultipleSeriesDataset) ormData.get(stats)).getSeries().length);
        assertTrue(!texts(page(d, 1)).contains(d.getString(R.string.exercise_media_empty)));

        // A step image opens the images screen at that step.
        ((ViewGroup) page(d, 1).findViewById(R.id.media_container)).getChildAt(1).performClick();
        // Child 1 of media_container is the second step's image.
        AppHarness.settle();
        ExerciseImagesActivity images = follow(d, ExerciseImagesActivity.class);
        CustomViewPager imagePager = (CustomViewPager) images.findViewById(R.id.pager);
        assertEquals(2, imagePager.getAdapter().getCount());
        // The images screen opens at page 1, the step that was tapped.
        assertEquals(1, imagePager.getCurrentItem());
        // The image pages and the step images load from the server that the setting names.
        ViewGroup stepViews = (ViewGroup) page(d, 1).findViewById(R.id.media_container);
        // Both pager pages and both step images must hold bitmaps; the pager keeps its two pages
        // as children.
        AppHarness.waitUntil("images", () -> imagePager.getChildCount() == 2
                && bitmap(imagePager.getChildAt(0), R.id.exercise_preview) && bitmap(imagePager.getChildAt(1), R.id.exercise_preview)
                && bitmap(stepViews.getChildAt(0), R.id.step_image) && bitmap(stepViews.getChildAt(1), R.id.step_image));
        // The stub server's request log shows that the second image was fetched from it, matched
        // by path prefix.
        assertTrue(app.server.requests().stream().anyMatch(r -> r.startsWith("GET content/media/bench_press_2/")));

        // Video: the YouTube player, or the watch page when no player is installed.
        page(d, 1).findViewById(R.id.video).performClick();
        // Activity checks are still off, so the player intent is recorded even though no installed
        // activity handles it.
        Intent player = shadowOf(d).getNextStartedActivity();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", player.getAction());
        assertEquals("bench_press_video", player.getStringExtra("video_id"));
        // With checks on, starting an intent that no installed activity handles fails, so the app
        // must fall back to the watch page; the ResolveInfo makes that page resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent watch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtube.com/watch?v=bench_press_video"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(d.getPackageManager()).addResolveInfoForIntent(watch, browser);
        shadowOf(d).clickMenuItem(R.id.action_play_video);
        assertEquals(watch.getData(), shadowOf(d).getNextStartedActivity().getData());
        // Turning checks off again means later starts are recorded without resolving.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Add to a workout from the details FAB.
        d.findViewById(R.id.fab).performClick();
        // The details FAB starts the same workout picker that the catalogue uses.
        WorkoutSingleSelectActivity pick = follow(d, WorkoutSingleSelectActivity.class);
        ListView workouts = (ListView) pick.findViewById(android.R.id.list);
        int quickCore = -1;
        // Quick Core is found by name rather than by position; if no entry has that name,
        // quickCore stays -1.
        for (int i = 0; i < workouts.getAdapter().getCount(); i++) {
            if ("Quick Core".equals(((WorkoutItem) workouts.getAdapter().getItem(i)).workout.name)) quickCore = i;
        }
        workouts.performItemClick(null, quickCore, workouts.getAdapter().getItemId(quickCore));
        AppHarness.settle();
        Intent result = shadowOf(pick).getResultIntent();
        Workout workout = result.getParcelableExtra("extra_workout");
        // The result is delivered by hand, as in the catalogue test.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        AppHarness.settle();
        // Checks the database: the bench press must now be among Quick Core's exercises.
        assertTrue(ExerciseQueries.getExercisesInWorkout(app.context, workout.localId).stream().anyMatch(e -> e.name.equals("Barbell Bench Press")));
        assertTrue(AppHarness.texts(d).contains(d.getString(R.string.added_to_workout)));
    }

    /**
     * The form fragment is registered under a tag named after its class.
     */
    private static ExerciseCreateEditFragment form(ExerciseCreateEditActivity c) {
        return (ExerciseCreateEditFragment) c.getSupportFragmentManager().findFragmentByTag("ExerciseCreateEditFragment");
    }

    @Test
    public void createEditAndDeleteAnExercise() throws Exception {
        ExercisesActivity a = openCatalogue();
        ExerciseListFragment f = list(a);
        // These two filters are carried into the create form by the FAB below.
        select((SkinnySpinner) a.findViewById(R.id.spinner_left), "Chest");
        select((SkinnySpinner) a.findViewById(R.id.spinner_right), "Cable");
        // "Create with these filters"
        f.getView().findViewById(R.id.fab).performClick();
        AppHarness.settle();
        ExerciseCreateEditActivity create = follow(a, ExerciseCreateEditActivity.class);
        ExerciseCreateEditFragment form = form(create);
        // The form's spinners start on the catalogue's filters.
        assertEquals("Chest", form.muscleGroupSpinner.getSelectedItem());
        assertEquals("Cable", form.equipmentSpinner.getSelectedItem());
        assertTrue(form.nameEditText.getText().toString().isEmpty());

        // An empty name is refused.
        create.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHarness.settle();
        // The home (Up) item saves the form; with an empty name the form shows this error and
        // stays open.
        assertEquals(create.getString(R.string.please_enter_a_title), String.valueOf(form.nameEditText.getError()));
        assertTrue(!create.isFinishing());

        form.nameEditText.setText("Cable Crossover");
        form.tipsEditText.setText("Squeeze at the middle.");
        create.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Saving finishes the activity only after background work, hence waitUntil.
        AppHarness.waitUntil("saved", create::isFinishing);
        Exercise saved = exercise("Cable Crossover");
        assertEquals(MuscleGroup.CHEST, saved.muscleGroup);
        assertEquals(Equipment.CABLE, saved.equipment);
        // An exercise created in the app is stored with global false.
        assertTrue(!saved.global);
        // After saving, the create screen starts the new exercise's details, with its local id in
        // extra_id.
        ExerciseDetailsActivity d = follow(create, ExerciseDetailsActivity.class);
        assertEquals(saved.localId.intValue(), d.getIntent().getIntExtra("extra_id", -1));

        // My exercises lists it.
        SkinnySpinner title = (SkinnySpinner) a.findViewById(R.id.spinner);
        // Position 1 of the title spinner is the My exercises view.
        title.setSelection(1);
        AppHarness.settle();
        assertEquals(List.of("Cable Crossover"), shown(f));

        // Edit from its details page.
        shadowOf(d).clickMenuItem(R.id.action_edit);
        ExerciseCreateEditActivity edit = follow(d, ExerciseCreateEditActivity.class);
        form = form(edit);
        assertEquals("Cable Crossover", form.nameEditText.getText().toString());
        assertEquals("Chest", form.muscleGroupSpinner.getSelectedItem());
        form.nameEditText.setText("Low Cable Crossover");
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHarness.waitUntil("edited", edit::isFinishing);
        assertEquals("Low Cable Crossover", ExerciseQueries.findExerciseForLocalId(app.context, saved.localId).name);
        // The catalogue, still alive behind the details screen, shows the new name without being
        // reopened.
        assertEquals(List.of("Low Cable Crossover"), shown(f));

        // Delete from its details page.
        shadowOf(d).clickMenuItem(R.id.action_delete);
        AppHarness.settle();
        // The delete item shows a confirmation DialogFragment; its positive button performs the
        // delete.
        DialogFragment dialog = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        // After the delete, the details screen finishes, and the exercise is gone from both the
        // database and the catalogue grid.
        assertTrue(d.isFinishing());
        assertEquals(null, ExerciseQueries.findExerciseForLocalId(app.context, saved.localId));
        assertTrue(shown(f).isEmpty());
    }
}
