/*
 * Exercises the workout-instance queries against the app's real database after waiting for the
 * exercise catalogue. The single test builds a schedule and five instances spread over yesterday,
 * today, tomorrow and three days ahead, with and without the schedule. It then checks display
 * order, which instances count as coming up, which days have instances, and what
 * deleteFutureScheduled removes or keeps. The helpers create instances and turn day offsets into
 * date ints through DateHelper.
 */
package com.dralerex.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dralerex.android.AppHarness;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.ScheduleQueries;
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

/** Queries of the data layer, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {
    @Rule
    public final AppHarness app = AppHarness.rule();
    private Context context;

    /**
     * Unlike the polling in WorkoutJobsTest, an SQLException here is rethrown unchecked, which
     * ends the wait instead of retrying.
     */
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

    /** The schedule screens rest on these: which instances count as coming up, and unscheduling from a day on. */
    @Test
    public void workoutInstanceDateRules() throws Exception {
        // setUp waits only for exercises, so this assumes the catalogue's workouts are already
        // stored as well.
        Workout workout = WorkoutQueries.findAll(context).get(0);
        int yesterday = day(-1), today = DateHelper.today(), tomorrow = day(1);
        Schedule schedule = new Schedule();
        schedule.workout = workout;
        schedule.scheduleType = Schedule.ScheduleType.EVERY;
        // Saved before any instance refers to it, so schedule.localId is set for the queries
        // below.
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
        // Yesterday's two instances are past and left out. Of the schedule's instances on tomorrow
        // and three days ahead, only tomorrow's counts. The result is ordered today, then
        // tomorrow.
        assertEquals(Arrays.asList(todayLoose.localId, nextScheduled.localId), upcoming);
        // Compared as sets, so the two instances on yesterday count once; both ends of the range
        // are included.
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

    /**
     * create already stores the instance and gives it a localId; attaching a schedule needs a
     * second save.
     */
    private WorkoutInstance instance(Workout workout, int day, Schedule schedule) throws SQLException {
        WorkoutInstance instance = WorkoutInstanceQueries.create(context, day, workout.localId);
        if (schedule != null) {
            instance.schedule = schedule;
            WorkoutInstanceQueries.save(context, instance);
        }
        return instance;
    }

    /**
     * Calendar.add rolls over month and year ends, so offsets near a boundary still give the right
     * day.
     */
    private static int day(int offset) {
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return DateHelper.toDateInt(c);
    }
}
