/*
 * Finds, off the main thread, the first incomplete workout instance for the day passed as the
 * task's argument. Back on the main thread it asks TrackingWorkoutActivity to start that instance
 * by its local id.
 */
package com.dralerex.android;

import android.os.AsyncTask;

import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;

import java.sql.SQLException;

final class LoadWorkoutInstanceTask extends AsyncTask<Integer, Void, WorkoutInstance> {
    final TrackingWorkoutActivity activity;

    LoadWorkoutInstanceTask(TrackingWorkoutActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor behaves like the one above.
     */
    LoadWorkoutInstanceTask(TrackingWorkoutActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected WorkoutInstance doInBackground(Integer... params) {
        try {
            // Only params[0] is read, so executing the task with no argument throws.
            return WorkoutInstanceQueries.findFirstIncompleteForDay(activity.getApplicationContext(), params[0]);
        } catch (SQLException e) {
            // Database errors are rethrown unchecked on the background thread, so onPostExecute
            // does not run for them.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onPostExecute(WorkoutInstance workoutInstance) {
        // Do not load given a null object!
        if (workoutInstance != null) {
            activity.startWorkoutInstance(workoutInstance.localId);
        }
    }
}
