/*
 * Starts a workout instance on a background thread and fills in its exercises, all in one database
 * transaction. The transaction loads the instance by id, stamps its start time when it has not
 * started and its day is not after today, and, when it has no exercise rows yet, copies each
 * exercise of its workout with that exercise's prescribed sets. With sync enabled, each kind of
 * change submits a superbus command asynchronously. onPostExecute then hands the loaded instance,
 * which may be null, to the listener on the main thread unless the task was cancelled.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.os.AsyncTask;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.ExerciseQueries.WorkoutExerciseExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExercisesCommand;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class StartWorkoutInstanceAsyncTask extends AsyncTask<Void, Void, Void> {

    public interface StartWorkoutInstanceListener {
        public void onWorkoutInstanceStarted(WorkoutInstance workoutInstance);
    }

    final int mWorkoutInstanceId;
    /**
     * Set in the background transaction and read in onPostExecute; null when no instance has the
     * given id.
     */
    WorkoutInstance mWorkoutInstance;
    final Context mContext;
    private StartWorkoutInstanceListener mListener;

    public StartWorkoutInstanceAsyncTask(Context context, int workoutInstanceId, StartWorkoutInstanceListener listener) {
        mContext = context;
        mWorkoutInstanceId = workoutInstanceId;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Cancellation is checked only here, so a transaction that has begun runs to the end.
        if (!isCancelled()) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
            databaseHelper.runInTransaction(createTransaction(),
                    "Could not start workoutInstance or save WorkoutInstanceExercises.");
        }
        return null;
    }

    private Callable<Void> createTransaction() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    final boolean shouldSync = AppPreferences.getInstance(mContext).isSyncEnabled();

                    WorkoutInstance w = WorkoutInstanceQueries.findForLocalId(mContext, mWorkoutInstanceId);
                    mWorkoutInstance = w;
                    // Counted before any insert, so rows are copied only for an instance that has
                    // none; an instance with 4 existing rows is left alone.
                    int existing = WorkoutInstanceExerciseQueries.findCountForWorkoutInstance(mContext, mWorkoutInstanceId);
                    if (mWorkoutInstance != null) {
                        // A day equal to today starts the instance, a future day does not, and an
                        // already started one keeps its original time. Exercises are copied in
                        // either case.
                        if (mWorkoutInstance.started == 0 && mWorkoutInstance.day <= DateHelper.today()) {
                            startWorkoutInstance(shouldSync);
                        }
                        if (existing == 0) {
                            List<WorkoutExerciseExercise> list = ExerciseQueries.getWorkoutExerciseExercisesInWorkout(mContext, mWorkoutInstance.workout.localId);
                            for (WorkoutExerciseExercise ee : list) {
                                Exercise e = ee.exercise;
                                WorkoutInstanceExercise wie = new WorkoutInstanceExercise();
                                wie.exercise = e;
                                wie.workoutInstance = mWorkoutInstance;
                                // Read again per row after the previous save, so rows keep the
                                // workout's exercise order.
                                wie.displayOrder = WorkoutInstanceExerciseQueries.getMaxDisplayOrder(mContext);
                                wie.prescribedSets = ee.workoutExercise.prescribedSets;
                                WorkoutInstanceExerciseQueries.save(mContext, wie);
                            }
                            if (shouldSync) {
                                // Submitted only when rows were copied, once for all of them.
                                BusHelper.submitCommandAsync(mContext, new SyncWorkoutInstanceExercisesCommand());
                            }
                        }
                    }

                    return null;
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Expects mWorkoutInstance to be loaded and not null; started becomes the current time in
     * milliseconds since the epoch.
     */
    final void startWorkoutInstance(boolean shouldSync) throws SQLException {
        mWorkoutInstance.started = System.currentTimeMillis();
        WorkoutInstanceQueries.save(mContext, mWorkoutInstance);
        if (shouldSync) {
            BusHelper.submitCommandAsync(mContext, new SyncWorkoutInstancesCommand());
        }
    }

    @Override
    protected void onPostExecute(Void voidResult) {
        super.onPostExecute(voidResult);
        if (!isCancelled()) {
            // The listener must not be null; it receives null when no instance was found.
            mListener.onWorkoutInstanceStarted(mWorkoutInstance);
        }
    }
}
