/*
 * Creates one scheduled workout instance per selected workout for a given day, all in one
 * transaction. Each instance copies its workout's name, and all instances are saved in a single
 * batch. Sync is requested once if it is enabled. When the day is today, each new instance gets
 * its exercises created by a separate process. Finally a preference flag for the agenda hint is
 * set.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.util.SparseArray;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ScheduleSelectedWorkoutsRunnable implements Runnable {

    private static final String TAG = ScheduleSelectedWorkoutsRunnable.class.getSimpleName();

    Context context;
    SparseArray<Workout> selectedWorkouts;
    /**
     * Passed straight to DateHelper.isToday and stored as each instance's day, so both must use
     * the same day format.
     */
    int date;

    public ScheduleSelectedWorkoutsRunnable(Context context, SparseArray<Workout> selectedWorkouts, int date) {
        this.context = context;
        this.selectedWorkouts = selectedWorkouts;
        this.date = date;
    }

    @Override
    public void run() {

        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {

                List<WorkoutInstance> selected = new ArrayList<WorkoutInstance>();
                boolean isToday = DateHelper.isToday(ScheduleSelectedWorkoutsRunnable.this.date);

                int selectedSize = selectedWorkouts.size();
                // The SparseArray is walked by index, so instances are built in ascending key
                // order. An empty array still saves an empty list and still sets the hint flag.
                for (int i = 0; i < selectedSize; i++) {
                    Workout workout = selectedWorkouts.valueAt(i);

                    WorkoutInstance wi = new WorkoutInstance();
                    wi.workout = workout;
                    wi.name = workout.name;
                    wi.day = date;

                    selected.add(wi);
                }

                //writes workout instances to the DB
                WorkoutInstanceQueries.save(context, selected);

                if (AppPreferences.getInstance(context).isSyncEnabled())
                    BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());

                if (isToday) {
                    for (WorkoutInstance wi : selected) {
                        // Reads wi.localId after the batch save, so that save must leave each
                        // instance with its local id; for other days no exercises are created
                        // here.
                        DataProcessor.runProcess(new CreateWorkoutInstanceExercises(context, wi.localId));
                    }
                }

                AppPreferences.getInstance(context).putBoolean("agenda_frag_hint", true);
                return null;
            }
        }, "Could not schedule workouts");


    }
}
