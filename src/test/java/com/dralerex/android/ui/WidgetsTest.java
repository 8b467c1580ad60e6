package com.dralerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dralerex.android.AppHarness;
import com.dralerex.android.ExerciseDetailsActivity;
import com.dralerex.android.ExercisesActivity;
import com.dralerex.android.R;
import com.dralerex.android.ScheduleActivity;
import com.dralerex.android.StatsActivity;
import com.dralerex.android.TrackingWorkoutActivity;
import com.dralerex.android.WorkoutExerciseSelectActivity;
import com.dralerex.android.WorkoutsActivity;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.process.CreateWorkoutInstanceRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.views.AnatomyChartView;
import com.dralerex.android.ui.views.AspectImageView;
import com.dralerex.android.ui.views.CalendarView;
import com.dralerex.android.ui.views.CountdownChronometer;
import com.dralerex.android.ui.views.CustomScrollView;
import com.dralerex.android.ui.views.DrawerHeaderView;
import com.dralerex.android.ui.views.ObservableScrollView;
import com.dralerex.android.ui.views.WorkoutCardView;
import com.dralerex.android.ui.views.WorkoutDayCard;
import com.dralerex.android.ui.widget.CustomCompoundButton;
import com.dralerex.android.ui.widget.CustomDrawerLayout;
import com.dralerex.android.ui.widget.CustomGridView;
import com.dralerex.android.ui.widget.CustomListView;
import com.dralerex.android.ui.widget.CustomViewPager;
import com.dralerex.android.ui.widget.ExerciseSubLinearLayout;
import com.dralerex.android.ui.widget.FlowLayout;
import com.dralerex.android.ui.widget.HeaderLayout;
import com.dralerex.android.ui.widget.RobotoButton;
import com.dralerex.android.ui.widget.RobotoTextView;
import com.dralerex.android.ui.widget.SkinnySpinner;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each custom widget of ui/views and ui/widget, inflated and laid out on the screen that uses it (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public final AppHarness app = AppHarness.rule();

    @Test
    public void screensLayOutTheirCustomWidgets() throws Exception {
        ScheduleActivity schedule = AppHarness.launch();
        Context context = schedule.getApplicationContext();
        AppHarness.waitUntil("catalogue", () -> {
            try {
                return ExerciseQueries.all(context).size() > 0;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        List<Exercise> catalogue = ExerciseQueries.all(context);
        // Today's instance of a catalogue workout, whose exercises come with prescribed sets.
        Workout workout = WorkoutQueries.findWorkoutForServerId(context, 201);
        final int[] instanceId = {0};
        DataProcessor.runProcess(new CreateWorkoutInstanceRunnable(context, DateHelper.today(), workout.localId, id -> instanceId[0] = id));
        AppHarness.settle();

        // Schedule: the drawer header keeps its 1.77 ratio; today's workout shows as a day card.
        DrawerHeaderView header = laidOut(schedule, DrawerHeaderView.class).get(0);
        assertEquals(1.77, (double) header.getWidth() / header.getHeight(), 0.02);
        laidOut(schedule, CustomViewPager.class);
        laidOut(schedule, WorkoutDayCard.class);

        // Exercises (drawer): the header grid with its filter spinners.
        schedule.onExercisesClick(null);
        Activity exercises = follow(schedule, ExercisesActivity.class);
        CustomGridView grid = laidOut(exercises, CustomGridView.class).get(0);
        assertTrue(grid.getAdapter().getCount() > catalogue.size());
        laidOut(exercises, HeaderLayout.class);
        laidOut(exercises, SkinnySpinner.class);

        // Progress (drawer): the anatomy chart, front and rear.
        schedule.onProgressClick(null);
        Activity stats = follow(schedule, StatsActivity.class);
        List<AnatomyChartView> charts = laidOut(stats, AnatomyChartView.class);
        assertEquals(2, charts.size());
        assertNotEquals(layers(charts.get(0)), layers(charts.get(1)));

        // Workouts (drawer): the workout cards.
        schedule.onWorkoutsClick(null);
        laidOut(follow(schedule, WorkoutsActivity.class), WorkoutCardView.class);

        // Exercise details: scroll views holding the detail sections.
        Activity details = open(ExerciseDetailsActivity.createIntent(context, catalogue.get(0).localId));
        laidOut(details, CustomScrollView.class);
        laidOut(details, ExerciseSubLinearLayout.class);

        // Picking exercises for a workout: the list.
        laidOut(open(new Intent(context, WorkoutExerciseSelectActivity.class)), CustomListView.class);

        // Tracking today's workout: the prescribed sets flow in a scroll view; the rest timer's countdown
        // waits (gone) in the bar's action view until a timer runs.
        Activity tracking = open(TrackingWorkoutActivity.createIntent(context, instanceId[0]));
        laidOut(tracking, ObservableScrollView.class);
        laidOut(tracking, FlowLayout.class);
        assertTrue(tracking.findViewById(R.id.timer) instanceof CountdownChronometer);
    }

    /** No layout or code of the app names these; built as a layout would build them, with their attributes. */
    @Test
    public void widgetsNoScreenUsesStillBuildFromAttributes() {
        Activity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "roboto_bold").build();
        RobotoTextView text = new RobotoTextView(activity, bold);
        RobotoButton button = new RobotoButton(activity, bold);
        RobotoTextView regular = new RobotoTextView(activity);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertNotEquals(Typeface.DEFAULT, button.getTypeface());
        assertNotEquals(text.getTypeface(), regular.getTypeface());
        AspectImageView image = new AspectImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "2.0").build());
        View[] views = {text, button, image, new CalendarView(activity), new CustomCompoundButton(activity),
                new CustomDrawerLayout(activity)};
        FrameLayout root = new FrameLayout(activity);
        text.setText("Bench");
        button.setText("Start");
        for (View v : views) root.addView(v, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        views[5].getLayoutParams().height = 200; // a DrawerLayout is measured exactly
        activity.setContentView(root);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (View v : views) {
            assertTrue(v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0);
        }
        assertEquals(100, image.getHeight());
    }

    private static int layers(AnatomyChartView chart) {
        return ((LayerDrawable) chart.getDrawable()).getNumberOfLayers();
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started for " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            AppHarness.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown instances of the class on the screen; fails unless there is one with a non-zero size. */
    private static <T extends View> List<T> laidOut(Activity activity, Class<T> cls) {
        List<T> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), cls, found);
        boolean sized = false;
        for (T v : found) sized |= v.getWidth() > 0 && v.getHeight() > 0;
        assertTrue(cls.getSimpleName() + " laid out on " + activity.getClass().getSimpleName() + " (" + found.size() + " found)", sized);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> cls, List<T> found) {
        if (view.getVisibility() == View.GONE) return found.isEmpty() ? null : found.get(0);
        if (cls.isInstance(view)) found.add((T) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), cls, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }
}
