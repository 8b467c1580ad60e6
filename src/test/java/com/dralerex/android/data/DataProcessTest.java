package com.dralerex.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;
import com.dralerex.android.AppHarness;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.process.CreateWorkoutRunnable;
import com.dralerex.android.data.process.DataProcessor;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.ui.views.WorkoutInstanceItem;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data processes run through DataProcessor and read back through the query classes (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {
    @Rule
    public final AppHarness app = AppHarness.rule();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = app.context;
        AppHarness.waitUntil("catalogue", () -> {
            try {
                return ExerciseQueries.all(context).size() > 0;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void createWorkoutProcessStoresWorkoutAndExercisesInKeyOrder() throws Exception {
        List<Exercise> catalogue = ExerciseQueries.all(context);
        // SparseArray keys, not insertion order, give the display order: key 2, then 5, then 7.
        SparseArray<Exercise> picked = new SparseArray<>();
        picked.put(7, catalogue.get(0));
        picked.put(2, catalogue.get(1));
        picked.put(5, catalogue.get(2));
        final Workout[] created = new Workout[1];
        DataProcessor.runProcess(new CreateWorkoutRunnable(context, "Push day", picked, w -> created[0] = w));
        AppHarness.settle();

        assertNotNull(created[0]);
        Workout stored = WorkoutQueries.findWorkoutForLocalId(context, created[0].localId);
        assertEquals("Push day", stored.name);
        assertTrue(names(WorkoutQueries.getMyWorkoutsByDisplayOrder(context)).contains("Push day"));
        List<WorkoutExercise> rows = WorkoutExerciseQueries.getWorkoutExercisesByDisplayOrder(context, stored.localId);
        assertEquals(3, rows.size());
        List<String> inOrder = new ArrayList<>();
        for (WorkoutExercise row : rows) {
            assertFalse(row.global);
            inOrder.add(ExerciseQueries.findExerciseForLocalId(context, row.exercise.localId).name);
        }
        assertEquals(Arrays.asList(catalogue.get(1).name, catalogue.get(2).name, catalogue.get(0).name), inOrder);
        assertEquals(inOrder, exerciseNames(ExerciseQueries.getExercisesInWorkoutOrderByDisplayOrder(context, stored.localId)));
    }

    /** The schedule screens rest on these: which instances count as coming up, and unscheduling from a day on. */
    @Test
    public void workoutInstanceDateRules() throws Exception {
        Workout workout = WorkoutQueries.findAll(context).get(0);
        int yesterday = day(-1), today = DateHelper.today(), tomorrow = day(1);
        Schedule schedule = new Schedule();
        schedule.workout = workout;
        schedule.scheduleType = Schedule.ScheduleType.EVERY;
        ScheduleQueries.save(context, schedule);

        WorkoutInstance pastLoose = instance(workout, yesterday, null);
        WorkoutInstance todayLoose = instance(workout, today, null);
        WorkoutInstance pastScheduled = instance(workout, yesterday, schedule);
        WorkoutInstance laterScheduled = instance(workout, day(3), schedule);
        WorkoutInstance nextScheduled = instance(workout, tomorrow, schedule);
        // Each new instance goes one above the current maximum display order.
        assertEquals(nextScheduled.displayOrder + 1, WorkoutInstanceQueries.getMaxDisplayOrder(context));

        // Coming up: unscheduled ones from today on, and only the earliest future one of each schedule.
        List<Integer> upcoming = new ArrayList<>();
        for (WorkoutInstanceItem item : WorkoutInstanceQueries.getFutureWorkoutInstances(context)) {
            upcoming.add(item.workoutInstance.localId);
        }
        assertEquals(Arrays.asList(todayLoose.localId, nextScheduled.localId), upcoming);
        assertEquals(new HashSet<>(Arrays.asList(yesterday, today)),
                new HashSet<>(WorkoutInstanceQueries.findAllWorkoutInstancesDaysBetween(context, yesterday, today)));

        // Unscheduling from today on deletes the schedule's later instances and keeps earlier ones, detached.
        WorkoutInstanceQueries.deleteFutureScheduled(context, schedule.localId, today);
        assertNull(WorkoutInstanceQueries.findForLocalId(context, laterScheduled.localId));
        assertNull(WorkoutInstanceQueries.findForLocalId(context, nextScheduled.localId));
        WorkoutInstance kept = WorkoutInstanceQueries.findForLocalId(context, pastScheduled.localId);
        assertNull(kept.schedule);
        assertTrue(WorkoutInstanceQueries.findForSchedule(context, schedule.localId).isEmpty());
        assertNotNull(WorkoutInstanceQueries.findForLocalId(context, pastLoose.localId));
    }

    private WorkoutInstance instance(Workout workout, int day, Schedule schedule) throws SQLException {
        WorkoutInstance instance = WorkoutInstanceQueries.create(context, day, workout.localId);
        if (schedule != null) {
            instance.schedule = schedule;
            WorkoutInstanceQueries.save(context, instance);
        }
        return instance;
    }

    private static int day(int offset) {
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return DateHelper.toDateInt(c);
    }

    private static List<String> names(List<Workout> workouts) {
        List<String> out = new ArrayList<>();
        for (Workout w : workouts) out.add(w.name);
        return out;
    }

    private static List<String> exerciseNames(List<Exercise> exercises) {
        List<String> out = new ArrayList<>();
        for (Exercise e : exercises) out.add(e.name);
        return out;
    }
}
