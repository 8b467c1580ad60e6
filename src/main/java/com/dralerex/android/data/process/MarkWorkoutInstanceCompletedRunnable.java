/*
 * Sets or clears the completed flag of one workout instance in a DatabaseHelper transaction and
 * saves it. When sync is enabled, it queues a full workout instance sync. It records a track event
 * for the workout and one for each of its exercises. Marking complete also stamps the finish time,
 * while clearing the flag leaves any earlier finish time as it was.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class MarkWorkoutInstanceCompletedRunnable implements Runnable
{
	final int workoutInstanceId;
    final Context context;
    /**
     * True marks the instance completed; false marks it not completed.
     */
    boolean status;


	public MarkWorkoutInstanceCompletedRunnable(Context ctx, int workoutInstanceId, boolean statusComplete)
    {
		this.context = ctx;
        this.workoutInstanceId = workoutInstanceId;
        this.status = statusComplete;
		new StringBuilder("workoutInstanceId = ").append(workoutInstanceId).append(" status = ").append(status);
	}

	private static final String TAG = "MarkWorkoutInstanceCompletedRunnable";

	@Override
	public void run()
	{
		DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>()
		{
			@Override
			public Void call()
			{
				try
				{
					WorkoutInstance wi = WorkoutInstanceQueries.findForLocalId(context, workoutInstanceId);
					wi.completed = status;
                    // The finish time is wall-clock milliseconds since the epoch, taken inside the
                    // transaction.
                    if (status)
					    wi.finishedTime = System.currentTimeMillis();
					WorkoutInstanceQueries.save(context, wi);
					new StringBuilder("Saved workoutInstance = ").append(wi.toFullString());

					if (AppPreferences.getInstance(context).isSyncEnabled())
							BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());

					// The workout event has no guard, so an exception here propagates out of call
					// before the exercise events are sent.
					AnalyticsEvent event = new AnalyticsEvent("Content", "Track", "Workout", wi.name);
	                trackEvent(event);


					// Each exercise event has its own catch, so a RuntimeException for one entry,
					// such as a null exercise, skips only that entry.
					List<WorkoutInstanceExercise> winsList = WorkoutInstanceExerciseQueries.findForWorkoutInstance(context, workoutInstanceId);

					for(WorkoutInstanceExercise wie: winsList){
						try {
							event = new AnalyticsEvent("Content", "Track", "Exercise", wie.exercise.name);
							trackEvent(event);
						} catch (RuntimeException ignored) {
							// Analytics is best effort.
						}
					}

					return null;
				}
				catch ( SQLException ex)
				{
					throw new RuntimeException(ex);
				}
			}
		}, "Could not complete workoutInstance.");
	}

    final void trackEvent(AnalyticsEvent event)
    {
       ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
    }
}
