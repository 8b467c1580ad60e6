/*
 * Creates a workout instance for a day and a workout in a transaction. Only if an instance was
 * created does it go on to queue a sync command when sync is enabled, report the new local id to
 * an optional Listener and log an analytics event. It runs on whatever thread calls run and starts
 * no activity.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CreateWorkoutInstanceRunnable implements Runnable
{
    Context mContext;
    int mDayId;
    int mWorkoutId;
    WorkoutInstance mWorkoutInstance;
    private Listener mListener;

    /**
     * Only the create call runs inside the transaction. Its result is left in mWorkoutInstance for
     * run to read after runInTransaction returns.
     */
    private Callable<Void> mTransaction = new Callable<Void>()
    {
        @Override
        public Void call()
        {
            try
            {
                mWorkoutInstance = WorkoutInstanceQueries.create(mContext, mDayId, mWorkoutId);

                return null;
            } catch (SQLException e)
            {
                throw new RuntimeException(e);
            }
        }
    };

    public CreateWorkoutInstanceRunnable(
            Context context,
            int dayId,
            int workoutId,
            Listener listener
    )
    {
        this(context, dayId, workoutId);
        mListener = listener;
    }

    public CreateWorkoutInstanceRunnable(Context context, int dayId, int workoutId)
    {
        mContext = context;
        mDayId = dayId;
        mWorkoutId = workoutId;
    }

    @Override
    public void run()
    {
        DatabaseHelper.getInstance(mContext).runInTransaction(mTransaction, "Could not create workoutInstance.");
        // A null result from create skips sync, the listener and tracking alike.
        if (mWorkoutInstance != null)
        {
            // Unlike the create step, the sync submission here happens outside the transaction
            // callable.
            boolean isSyncEnabled = AppPreferences.getInstance(mContext).isSyncEnabled();
            if (isSyncEnabled)
                BusHelper.submitCommandSync(mContext, new SyncWorkoutInstancesCommand());
            if (mListener != null)
                mListener.onWorkoutInstanceCreated(mWorkoutInstance.localId);
            trackEvent();
        }
    }

    /**
     * Reads mWorkoutInstance, so it is called only from the non-null branch in run.
     */
    private void trackEvent()
    {
        AnalyticsEvent event = new AnalyticsEvent("Content", "Schedule", "Workout", mWorkoutInstance.name);
        ((HeavyApplication) mContext.getApplicationContext()).trackEvent(event);
    }

    public interface Listener
    {
        void onWorkoutInstanceCreated(int workoutInstanceId);
    }
}
