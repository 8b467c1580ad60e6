/*
 * Creates a workout instance for a day and a workout on an AsyncTask background thread. It then
 * either passes the new local id to a Listener or, when there is none, opens
 * TrackingWorkoutActivity for it. doInBackground runs mTransaction, which stores the created
 * instance in the workoutInstance field. doInBackground then reads that field for the analytics
 * name and the returned id, and AsyncTask delivers the id to onPostExecute on the main thread.
 */
package com.dralerex.android.data.process;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.TrackingWorkoutActivity;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CreateWorkoutInstanceForTracking extends AsyncTask<Void, Void, Integer>
{
    Context context;
    WorkoutInstance workoutInstance;
    int dayId;
    int workoutId;
    Listener listener;

    /**
     * Creation and the optional sync submission both happen inside this callable. A SQLException
     * leaves it unchecked, wrapped as its cause.
     */
    private Callable<Void> mTransaction = new Callable<Void>()
    {
        @Override
        public Void call()
        {
            try
            {
                workoutInstance = WorkoutInstanceQueries.create(context, dayId, workoutId);

                boolean isSyncEnabled = AppPreferences.getInstance(context).isSyncEnabled();

                if (isSyncEnabled)
                    BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());

                return null;
            } catch (SQLException e)
            {
                throw new RuntimeException(e);
            }
        }
    };

    public CreateWorkoutInstanceForTracking(Context context, int dayId, int workoutId, Listener listener)
    {
        this(context, dayId, workoutId);
        this.listener = listener;
    }

    public CreateWorkoutInstanceForTracking(Context context, int dayId, int workoutId)
    {
        this.context = context;
        this.dayId = dayId;
        this.workoutId = workoutId;
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        DatabaseHelper.getInstance(context).runInTransaction(mTransaction, "Could not create workoutInstance.");

        // workoutInstance is read only after runInTransaction has returned, because the callable
        // is what assigns it.
        AnalyticsEvent event = new AnalyticsEvent("Content", "Schedule", "Workout", workoutInstance.name);
        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);

        // The int localId is boxed here and becomes the integer argument that onPostExecute
        // receives.
        return workoutInstance.localId;
    }

    @Override
    protected void onPostExecute(Integer integer)
    {
        super.onPostExecute(integer);
        // A listener takes over navigation completely; only the listener-less path starts the
        // activity.
        if(listener != null)
            listener.onWorkoutInstanceCreated(integer);
        else
        {
            // The activity is started from the context given to the constructor, with an intent
            // built around the new instance id.
            Intent intent = TrackingWorkoutActivity.createIntent(context, integer);
            context.startActivity(intent);
        }
    }

    public interface Listener
    {
        void onWorkoutInstanceCreated(int workoutInstanceId);
    }
}
