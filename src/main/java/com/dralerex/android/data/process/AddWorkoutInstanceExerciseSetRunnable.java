/*
 * Saves one set for a WorkoutInstanceExercise on whatever thread runs it. run loads the exercise
 * by id, then builds and saves the set with the given weight, reps and duration. It then announces
 * the change with a local broadcast, queues a sync command when sync is enabled, and records an
 * analytics event last. The constructor only stores arguments, so nothing touches the database
 * until run is called.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseSetQueries;
import com.dralerex.android.superbus.SyncWorkoutInstanceExerciseSetsCommand;

import java.sql.SQLException;

public class AddWorkoutInstanceExerciseSetRunnable implements Runnable {
    private final float weight;
    private final int reps;
    private final int workoutInstanceExerciseId;
    private Context context;
    private Long duration;
    public static final String TAG = "AddWIESRunnable";

    public AddWorkoutInstanceExerciseSetRunnable(final Context context, final float weight, final int reps, final int workoutInstanceExerciseId, final Long duration) {
        this.context = context;
        this.weight = weight;
        this.reps = reps;
        this.workoutInstanceExerciseId = workoutInstanceExerciseId;
        this.duration = duration;
        new StringBuilder("duration = ").append(duration);
    }

    @Override
    public void run() {
        try {
            WorkoutInstanceExercise wie = WorkoutInstanceExerciseQueries.findById(context, workoutInstanceExerciseId);
            WorkoutInstanceExerciseSet set = new WorkoutInstanceExerciseSet();
            set.workoutInstanceExercise = wie;
            // The weight is stored exactly as given; WorkoutInstanceExerciseSet.getWeight converts
            // it when the user's preference is metric.
            set.weightRaw = weight;
            set.reps = reps;
            // Wall-clock milliseconds since the epoch at the moment of saving.
            set.saveTime = System.currentTimeMillis();
            set.duration = duration;
            WorkoutInstanceExerciseSetQueries.save(context, set);
            new StringBuilder("SAVED ").append(set.toString());
            // The broadcast uses the WORKOUT_INSTANCE_TABLE key, not the set table key.
            BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_TABLE");
            if (AppPreferences.getInstance(context).isSyncEnabled()) {
                // Sync is queued only after the local save returned, because a thrown SQLException
                // skips everything below it.
                co.touchlab.android.superbus.BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExerciseSetsCommand());
            }
            trackEvent(wie.workoutInstance.day);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void trackEvent(int day) {
        try {
            String timeLabel;
            // Any day other than today, including a future day, is labelled "Past".
            if (DateHelper.isToday(day)) {
                timeLabel = "Present";
            } else {
                timeLabel = "Past";
            }
            AnalyticsEvent evt = new AnalyticsEvent("Content", "Create", "Set", timeLabel);
            // Any exception here, including a failed cast of the application context, is
            // swallowed, so analytics can never interrupt a set that was already saved.
            HeavyApplication heavyApplication = (HeavyApplication) context.getApplicationContext();
            heavyApplication.trackEvent(evt);
        } catch (Exception e) {
            // analytics failures are ignored
            return;
        }
    }

}
