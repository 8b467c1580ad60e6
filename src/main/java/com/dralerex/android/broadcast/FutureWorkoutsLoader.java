/*
 * Loads the future workout instances inside a database transaction. It reloads on broadcasts of
 * "WORKOUT_INSTANCE_TABLE", "WORKOUT_INSTANCE_EXERCISE_TABLE" and the metric toggle.
 */
package com.dralerex.android.broadcast;

import android.content.Context;
import android.content.IntentFilter;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.ui.views.WorkoutInstanceItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FutureWorkoutsLoader extends BroadcastLoader<List<WorkoutInstanceItem>> {

    public FutureWorkoutsLoader(Context context) {
        super(context);
    }

    @Override
    public List<WorkoutInstanceItem> loadInBackground() {
        return loadFutureWorkouts();
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Extends the inherited filter rather than replacing it, so the table action and
        // "METRIC_TOGGLE" stay registered.
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("WORKOUT_INSTANCE_EXERCISE_TABLE");
        return intentFilter;
    }

    @Override
    protected String getTableName() {
        return "WORKOUT_INSTANCE_TABLE";
    }

    private List<WorkoutInstanceItem> loadFutureWorkouts() {
        // Final so the anonymous Callable can add to it. It holds whatever the callable added once
        // runInTransaction returns.
        final ArrayList<WorkoutInstanceItem> results = new ArrayList<>();
        DatabaseHelper.getInstance(getContext()).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                results.addAll(WorkoutInstanceQueries.getFutureWorkoutInstances(getContext()));
                return null;
            }
        }, "Unable to load Workouts");
        return results;
    }
}
