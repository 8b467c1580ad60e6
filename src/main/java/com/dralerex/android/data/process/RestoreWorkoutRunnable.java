/*
 * Brings back a workout by local id in one transaction; when built from a workout instance, it
 * also links that instance's exercises to the restored workout. run looks up the workout, calls
 * the restore query and broadcasts the workout table change. It then optionally saves new
 * workout-exercise links, submits a sync when the workout has a server id and sync is on, and
 * records an analytics event.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutsCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runnable for restoring a workout and related exercises
 */
public class RestoreWorkoutRunnable implements Runnable {

    // The context used for queries and broadcasts
    final Context context;

    // Local id for workout to restore
    final int workoutId;

    // Optional workout instance
    WorkoutInstance workoutInstance;

    /**
     * Constructor for restoring a stand alone workout
     */
    public RestoreWorkoutRunnable(Context context, Integer workoutId) {
        this.context = context;
        // Unboxed here, so a null id throws a NullPointerException at construction.
        this.workoutId = workoutId;
    }

    /**
     * Constructor for restoring the workout of a workout instance
     */
    public RestoreWorkoutRunnable(Context context, WorkoutInstance workoutInstance) {
        this.context = context;
        this.workoutInstance = workoutInstance;
        // The instance must carry its workout, whose local id is read now; the instance itself is
        // kept so run can find its exercises.
        this.workoutId = workoutInstance.workout.localId;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Looked up before restore is called; this same object becomes the workout of
                    // the new links and supplies the server id check and the event name.
                    Workout workoutToRestore = WorkoutQueries.findWorkoutForLocalId(context, workoutId);

                    WorkoutQueries.restore(context, workoutId);

                    BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");

                    if (workoutInstance != null) {
                        List<Exercise> exercises = ExerciseQueries.findExercisesForWorkoutInstance(context, workoutInstance.localId);

                        // Builds one new link per exercise of the instance, setting only workout
                        // and exercise, so two exercises give two links saved in one call.
                        List<WorkoutExercise> workoutExercises = new ArrayList<WorkoutExercise>(exercises.size());
                        for (Exercise e : exercises) {
                            WorkoutExercise we = new WorkoutExercise();
                            we.workout = workoutToRestore;
                            we.exercise = e;
                            workoutExercises.add(we);
                        }

                        WorkoutExerciseQueries.save(context, workoutExercises);
                    }

                    // A sync command is submitted only for a workout that already has a server id,
                    // and only when sync is enabled.
                    if (workoutToRestore.serverId != null && AppPreferences.getInstance(context).isSyncEnabled()) {
                        BusHelper.submitCommandSync(context, new SyncWorkoutsCommand());
                    }

                    trackEvent(workoutToRestore);
                    return null;
                } catch (SQLException e) {
                    // call is declared without checked exceptions, so SQLException has to leave it
                    // wrapped in a RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }, "Could not restore workout.");
    }

    /**
     * Labels a Content / Restore / Workout event with the workout's name; the application object
     * must be a HeavyApplication for the cast to succeed.
     */
    final void trackEvent(Workout w) {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Restore", "Workout", w.name);
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
    }
}
