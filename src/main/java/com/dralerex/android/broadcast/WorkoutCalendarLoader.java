/*
 * Builds a map from day number to WorkoutDay for every day that has workout instances, and adds
 * today even when it has none. Each day is then marked selected if any exercise sets were logged
 * on it, and disabled if any of its workouts is not completed. It reloads on
 * "WORKOUT_INSTANCE_TABLE" and metric toggle broadcasts.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.util.SparseArray;

import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.views.WorkoutDay;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public final class WorkoutCalendarLoader extends BroadcastLoader<SparseArray<WorkoutDay>> {

    public WorkoutCalendarLoader(Context context) {
        super(context);
    }

    @Override
    public SparseArray<WorkoutDay> loadInBackground() {
        return loadWorkoutDays();
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_TABLE";
    }

    private SparseArray<WorkoutDay> loadWorkoutDays() {
        SparseArray<WorkoutDay> monthDays;
        try {
            WorkoutInstanceQueries.findAllWorkoutInstances(getContext());
            monthDays = buildDayMap();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return monthDays;
    }

    private SparseArray<WorkoutDay> buildDayMap() throws SQLException {
        SparseArray<WorkoutDay> monthDays = new SparseArray<WorkoutDay>();
        // Keys are the day ints from the query, and today's key is built with
        // DateHelper.toDateInt. Both must use the same encoding, or today's check will miss an
        // existing entry.
        for (int day : WorkoutInstanceQueries.findAllWorkoutInstancesDays(getContext())) {
            List<WorkoutInstance> workouts = WorkoutInstanceQueries.findAllWorkoutInstancesForDay(getContext(), day);
            monthDays.put(day, new WorkoutDay(day, workouts));
        }

        Calendar today = Calendar.getInstance();
        int todaysDate = DateHelper.toDateInt(today);
        // Today is added only when absent, so an existing entry that holds workouts is never
        // replaced.
        if (monthDays.get(todaysDate) == null) {
            monthDays.put(todaysDate, new WorkoutDay(today));
        }

        for (int i = 0, daysSize = monthDays.size(); i < daysSize; i++) {
            WorkoutDay day = monthDays.valueAt(i);

            List<WorkoutInstance> dayWorkouts = day.workouts;
            List<WorkoutInstanceExerciseSet> dailyHistory;
            try {
                // Start and end are the same date, so this fetches one day's history.
                dailyHistory = WorkoutInstanceExerciseSetQueries.getEntireHistoryBetween(getContext(),
                        DateHelper.toDateInt(day.date), DateHelper.toDateInt(day.date));
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }

            day.selected = dailyHistory.size() > 0;

            for (WorkoutInstance workout : dayWorkouts) {
                // A single incomplete workout disables the whole day. Days with no workouts keep
                // whatever enabled value WorkoutDay starts with.
                if (!workout.completed) {
                    day.enabled = false;
                    break;
                }
            }
        }
        return monthDays;
    }
}
