/*
 * Drives a finished workout from the tracking screen into PerformanceReviewActivity and checks
 * what that screen shows and edits. It records two curl sets and one run set, finishes the
 * workout, pins its start and finish times in the database, then opens PerformanceReviewActivity
 * from the intent that tracking started. The overview page, the per-exercise breakdown page and
 * the toolbar menu are checked in turn. A set edited from the breakdown must change both the
 * stored row and the overview's totals.
 */
package com.dralerex.android;

import static com.dralerex.android.AppHarness.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import co.touchlab.android.scrollpicker.widget.SetPicker;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.fragments.EditSetFragment;
import com.dralerex.android.ui.fragments.PerformanceBreakdownFragment;
import com.dralerex.android.ui.fragments.PerformanceOverviewFragment;
import com.dralerex.android.ui.views.AnatomyChartView;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceReviewJobsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    @Test
    public void reviewShowsTotalsMusclesAndSetsAndEditsASet() throws Exception {
        Context c = app.context;
        // The two exercises are tracked in this order, so page 0 of the tracker is the curl and
        // page 1 the run, and the breakdown list must show them in the same order.
        TrackingWorkoutActivity t = TrackingJobsTest.trackNewWorkout("Curl and Run", "Dumbbell Curl", "Treadmill Run");
        int instanceId = t.workoutInstanceId;
        TrackingJobsTest.addSet(TrackingJobsTest.page(t, 0), 25, 10, 0);
        TrackingJobsTest.addSet(TrackingJobsTest.page(t, 0), 30, 8, 0);
        // The run's one set has zero weight, so it adds a set and a rep to the totals but nothing
        // to volume.
        TrackingJobsTest.addSet(TrackingJobsTest.page(t, 1), 0, 1, 20);
        // Finishing starts PerformanceReviewActivity; settling lets the finish work complete
        // before the instance row is loaded again.
        t.findViewById(R.id.main_action).performClick();
        AppHarness.settle();
        WorkoutInstance done = WorkoutInstanceQueries.findForLocalId(c, instanceId);
        // With the start at zero, the stored finish time alone sets the duration the overview
        // shows.
        done.started = 0L;
        done.finishedTime = 179600L; // 2:59.6 reads as 3:00
        WorkoutInstanceQueries.save(c, done);
        Intent next = shadowOf(t).getNextStartedActivity();
        // Building from the captured intent gives PerformanceReviewActivity the same extras
        // tracking sent, including the instance it shows.
        PerformanceReviewActivity r = Robolectric.buildActivity(PerformanceReviewActivity.class, next).setup().get();
        AppHarness.settle();

        ViewPager pager = (ViewPager) r.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(AppHarness.texts(r).contains("OVERVIEW"));

        // Overview: totals and muscle groups.
        PerformanceOverviewFragment overview = (PerformanceOverviewFragment) pager.getAdapter().instantiateItem(pager, 0);
        // The adapter returns page 0's overview fragment, and this one view is read for the rest
        // of the test, including after the set edit.
        View o = overview.getView();
        assertEquals("Curl and Run", text(o, R.id.card_workout_details_title));
        assertEquals("2", text(o, R.id.card_exercises_num));
        // Volume is weight times reps summed over sets: 25 × 10 + 30 × 8 = 490, plus 0 from the
        // run.
        assertEquals("490", text(o, R.id.card_volume_num));
        assertEquals("3", text(o, R.id.card_reps_sets_sets_num));
        // Reps across the three sets: 10 + 8 + 1 = 19.
        assertEquals("19", text(o, R.id.card_reps_sets_reps_num));
        assertEquals("3:00", text(o, R.id.card_duration_num));
        assertEquals("Mostly targeted Biceps", text(o, R.id.card_muscle_view_subtitle));
        AnatomyChartView front = (AnatomyChartView) o.findViewById(R.id.muscle_view_front);
        // A targeted muscle shows as a layer of the front chart's LayerDrawable with nonzero
        // alpha.
        assertTrue(((LayerDrawable) front.getDrawable()).findDrawableByLayerId(R.id.anatomy_biceps).getAlpha() > 0);
        // The info button expands the per-muscle list; Biceps carries all 490 of the volume, hence
        // a 100.0 share.
        o.findViewById(R.id.card_muscle_view_btn_info).performClick();
        ViewGroup muscles = (ViewGroup) o.findViewById(R.id.item_container);
        assertEquals(View.VISIBLE, o.findViewById(R.id.breakdown_container).getVisibility());
        assertEquals("Biceps", text(muscles.getChildAt(0), R.id.name));
        assertEquals("490", text(muscles.getChildAt(0), R.id.volume));
        assertEquals("100.0", text(muscles.getChildAt(0), R.id.share));

        // Breakdown: one row per exercise, one line per set; a tapped set opens the editor.
        pager.setCurrentItem(1);
        // Settling after the page change lets the breakdown fragment build its list before it is
        // read.
        AppHarness.settle();
        PerformanceBreakdownFragment breakdown = (PerformanceBreakdownFragment) pager.getAdapter().instantiateItem(pager, 1);
        ListView list = breakdown.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View curlRow = list.getChildAt(0);
        assertEquals("Dumbbell Curl", text(curlRow, android.R.id.text1));
        ViewGroup lines = (ViewGroup) curlRow.findViewById(R.id.sets_container);
        assertEquals("1. 25 lbs x 10", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("2. 30 lbs x 8", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals("Treadmill Run", text(list.getChildAt(1), android.R.id.text1));

        // Tapping the second set line opens the edit dialog preloaded with that set's 8 reps.
        lines.getChildAt(1).performClick();
        AppHarness.settle();
        EditSetFragment edit = (EditSetFragment) r.getSupportFragmentManager().findFragmentByTag("EditSetDialogFragment");
        SetPicker picker = (SetPicker) edit.getView().findViewById(R.id.set_picker);
        assertEquals(8, picker.getRepsValue());
        picker.setRepsValue(12);
        edit.getView().findViewById(R.id.save).performClick();
        AppHarness.settle();
        // Only reps were changed in the picker, so the stored set keeps its 30 lb weight and takes
        // 12 reps.
        WorkoutInstanceExercise curl = WorkoutInstanceExerciseQueries.findForWorkoutInstance(c, instanceId).get(0);
        List<WorkoutInstanceExerciseSet> sets = TrackingJobsTest.sets(c, curl);
        assertEquals(12, sets.get(1).reps.intValue());
        assertEquals(30f, sets.get(1).weightRaw, 0.01f);
        // The set lines are looked up again because the list rebuilds them after the save.
        lines = (ViewGroup) list.getChildAt(0).findViewById(R.id.sets_container);
        assertEquals("2. 30 lbs x 12", ((TextView) lines.getChildAt(1)).getText().toString());
        // The overview fetched earlier follows the edit: 10 + 12 + 1 = 23 reps.
        assertEquals("23", text(o, R.id.card_reps_sets_reps_num));

        // Menu: the workout is not deleted, so it can be viewed; continuing goes back to tracking.
        Menu menu = ((Toolbar) r.findViewById(R.id.toolbar)).getMenu();
        // Add is hidden here, while view stays available for the finished workout.
        assertFalse(menu.findItem(R.id.menu_add).isVisible());
        assertTrue(menu.findItem(R.id.menu_view).isVisible());
        // Selecting continue must start tracking for the same instance id and finish this screen.
        r.onOptionsItemSelected(menu.findItem(R.id.menu_continue));
        next = shadowOf(r).getNextStartedActivity();
        assertEquals(TrackingWorkoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(instanceId, next.getIntExtra("workoutInstanceId", -1));
        assertTrue(r.isFinishing());
    }

}
