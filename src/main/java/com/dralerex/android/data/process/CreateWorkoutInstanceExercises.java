/*
 * Copies a workout's exercise list into a workout instance found by local id, but only when that
 * instance has no instance exercises yet. It creates one WorkoutInstanceExercise per exercise of
 * the instance's workout and carries over the prescribed sets. All of this runs in one callable
 * handed to DatabaseHelper.runInTransaction. Inside it, each row is saved and followed by a local
 * broadcast and an analytics event. The optional Callbacks then receive the created list, and one
 * sync command is queued when sync is enabled.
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
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExercisesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CreateWorkoutInstanceExercises implements Runnable
{
    final Context context;
    final int workoutInstanceId;
    WorkoutInstance workoutInstance;
    /**
     * Stays null when the two-argument constructor is used; in that case nobody is handed the
     * created rows.
     */
    Callbacks mCallbacks;

    public CreateWorkoutInstanceExercises(Context context, int workoutInstanceId, Callbacks callbacks)
    {
        this(context, workoutInstanceId);
        mCallbacks = callbacks;
    }

    public CreateWorkoutInstanceExercises(Context context, int workoutInstanceId)
    {
        this.context = context;
        this.workoutInstanceId = workoutInstanceId;
    }

    public void run()
    {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>()
        {
            public Void call()
            {
                try
                {
                    // The sync preference is read once, before any rows are written, and decides
                    // the single submission after the loop.
                    boolean isSyncEnabled = AppPreferences.getInstance(context).isSyncEnabled();
                    workoutInstance = WorkoutInstanceQueries.findForLocalId(context, workoutInstanceId);
                    int workoutInstanceExercisesCount = WorkoutInstanceExerciseQueries.findCountForWorkoutInstance(context, workoutInstanceId);
                    // The count check makes a repeat run do nothing once rows exist for this
                    // instance. A missing instance also returns normally without writing anything.
                    if (workoutInstance != null && workoutInstanceExercisesCount == 0)
                    {
                        List<ExerciseQueries.WorkoutExerciseExercise> workoutExerciseExercises = ExerciseQueries.getWorkoutExerciseExercisesInWorkout(context, workoutInstance.workout.localId);
                        List<WorkoutInstanceExercise> workoutInstanceExercises = new ArrayList<WorkoutInstanceExercise>();

                        for (ExerciseQueries.WorkoutExerciseExercise pair : workoutExerciseExercises)
                        {
                            Exercise data = pair.exercise;
                            final WorkoutInstanceExercise workoutInstanceExercise = new WorkoutInstanceExercise();
                            workoutInstanceExercise.exercise = data;
                            workoutInstanceExercise.workoutInstance = workoutInstance;
                            // The order is queried again for each row after the previous row's
                            // save. So with two exercises, the second row's value is computed
                            // after the first row is already stored.
                            workoutInstanceExercise.displayOrder = WorkoutInstanceExerciseQueries.getMaxDisplayOrder(context);
                            workoutInstanceExercise.prescribedSets = pair.workoutExercise.prescribedSets;
                            WorkoutInstanceExerciseQueries.save(context, workoutInstanceExercise);

                            workoutInstanceExercises.add(workoutInstanceExercise);
                            // The broadcast goes out once per row from inside the callable, so
                            // receivers can hear of a row before later rows in the loop are saved.
                            BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");

                            AnalyticsEvent event = new AnalyticsEvent("Content", "Schedule", "Exercise", data.name);
                            ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
                        }

                        // The callback runs on the thread executing run, inside the callable, with
                        // rows in the order the query returned them. The list is empty when the
                        // workout has no exercises.
                        if (mCallbacks != null)
                            mCallbacks.onWorkoutInstanceExercisesCreated(workoutInstanceExercises);

                        if (isSyncEnabled)
                        {
                            BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExercisesCommand());
                        }
                    }
                    return null;
                } catch (SQLException e)
                {
                    // Any SQLException leaves call unchecked, with the original exception as its
                    // cause.
                    throw new RuntimeException(e);
                }
            }
        }, "Could not start workoutInstance or save WorkoutInstanceExercises.");

    }


    /**
     * Called at most once per run, and only when the instance exists and had no rows beforehand.
     */
    public interface Callbacks
    {
        public void onWorkoutInstanceExercisesCreated(List<WorkoutInstanceExercise> workoutInstanceExercises);
    }
}
