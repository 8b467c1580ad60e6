/*
 * Adds one exercise, looked up by its local id, to a workout as a new non-global WorkoutExercise
 * row. When sync is enabled it also queues a sync command, and it always logs an analytics event.
 * run looks the exercise up first and stores it in the exercise field, because the callable built
 * by createTransaction reads that field when it builds the row.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.superbus.SyncWorkoutExercisesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CreateWorkoutExerciseRunnable implements Runnable
{
    Context context;
    Workout workout;
    Exercise exercise;
    private int exerciseId;

    public CreateWorkoutExerciseRunnable(Context context, Workout workout, int exerciseId)
    {
        this.context = context;
        this.workout = workout;
        this.exerciseId = exerciseId;
    }

    @Override
    public void run()
    {
        try
        {
            // A SQLException is rethrown unchecked with only the id in its message, so run stops
            // before any transaction is started.
            exercise = ExerciseQueries.findExerciseForLocalId(context, exerciseId);
        } catch (SQLException e)
        {
            throw new RuntimeException("Unable to find Exercise " + exerciseId);
        }

        // The save and the optional sync submission both run inside this callable.
        DatabaseHelper.getInstance(context).runInTransaction(createTransaction(), "Unable to update workoutExercise records");

        // Tracking happens after runInTransaction returns and outside the callable, so if that
        // call throws, no event is logged.
        AnalyticsEvent event = new AnalyticsEvent("Content", "Add", "Exercise", exercise.name);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
    }

    private Callable<Void> createTransaction()
    {
        return new Callable<Void>()
        {
            @Override
            public Void call() throws SQLException
            {
                WorkoutExercise workoutExercise = new WorkoutExercise();
                workoutExercise.exercise = exercise;
                workoutExercise.workout = workout;
                workoutExercise.global = false;
                // The order value comes from getMaxDisplayOrder called with only a context, not
                // per workout, so the value is not scoped to this workout.
                workoutExercise.displayOrder = WorkoutExerciseQueries.getMaxDisplayOrder(context);
                WorkoutExerciseQueries.save(context, workoutExercise);

                // The sync command is queued only after the row has been saved, still inside the
                // transaction callable.
                boolean sync = AppPreferences.getInstance(context).isSyncEnabled();
                if (sync)
                    BusHelper.submitCommandSync(context, new SyncWorkoutExercisesCommand());

                return null;
            }
        };
    }
}
