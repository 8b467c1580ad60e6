/*
 * Creates a named workout and one WorkoutExercise per entry of a SparseArray of exercises, all
 * inside one callable passed to DatabaseHelper.runInTransaction. Each save is followed by a sync
 * command when sync is enabled and by an analytics event. After the loop, two local broadcasts
 * announce the workout and workout-exercise tables, and the Listener receives the new Workout. The
 * helpers shouldSync and trackEvent belong to the anonymous callable and read the outer context.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.util.SparseArray;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncWorkoutExercisesCommand;
import com.dralerex.android.superbus.SyncWorkoutsCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CreateWorkoutRunnable implements Runnable
{
    private int day;

    /**
     * Invoked once per run, inside the callable, on the thread executing run. There is no null
     * check, so a listener must be supplied.
     */
    public interface Listener
    {
        public void onWorkoutCreated(Workout workout);
    }
    String workoutName;
    SparseArray<Exercise> exercises;
    Listener listener;
    Context context;

    public CreateWorkoutRunnable(Context context, String workoutName, SparseArray<Exercise> exercises, int day, Listener listener)
    {
        this(context, workoutName, exercises, listener);
        this.day = day;
    }

    public CreateWorkoutRunnable(Context context, String workoutName, SparseArray<Exercise> exercises, Listener listener)
    {
        this.context = context;
        this.workoutName = workoutName;
        this.exercises = exercises;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws SQLException
            {
                final Workout workout = new Workout(workoutName);
                // The workout's order comes from getMaxDisplayOrder before the save, so it
                // reflects only workouts stored earlier.
                workout.displayOrder = WorkoutQueries.getMaxDisplayOrder(context);
                WorkoutQueries.save(context, workout);

                // shouldSync reads the preference again at every call rather than once per run.
                if(shouldSync())
                    BusHelper.submitCommandSync(context, new SyncWorkoutsCommand());

                trackEvent(new AnalyticsEvent("Content", "Create", "Workout", workout.name));

                // valueAt walks the SparseArray in ascending key order, so displayOrder follows
                // the keys, not insertion order. For example, if keys 7 and 3 are put in that
                // order, the key-3 exercise gets 0 and the key-7 exercise gets 1.
                for (int i = 0; i < exercises.size(); i++)
                {
                    Exercise data = exercises.valueAt(i);
                    final WorkoutExercise workoutExercise = new WorkoutExercise();
                    workoutExercise.exercise = data;
                    workoutExercise.workout = workout;
                    workoutExercise.global = false;
                    workoutExercise.displayOrder = i;
                    WorkoutExerciseQueries.save(context, workoutExercise);

                    // One SyncWorkoutExercisesCommand is queued per exercise, so three exercises
                    // queue three commands.
                    if (shouldSync())
                        BusHelper.submitCommandSync(context, new SyncWorkoutExercisesCommand());

                    trackEvent(new AnalyticsEvent("Content", "Add", "Exercise", data.name));
                }

                // Both broadcasts are sent only after every row has been saved, and still before
                // the callable returns.
                BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");
                BroadcastSender.sendLocalBroadcast(context, "WORKOUT_EXERCISE_TABLE");
                // The listener receives the in-memory Workout as saved, inside the transaction
                // callable.
                listener.onWorkoutCreated(workout);
                return null;
            }

            private boolean shouldSync()
            {
                return AppPreferences.getInstance(context).isSyncEnabled();
            }

            private void trackEvent(AnalyticsEvent analyticsEvent)
            {
                ((HeavyApplication)context.getApplicationContext()).trackEvent(analyticsEvent);
            }
        }, "Unable to update workoutExercise records");
    }

}
