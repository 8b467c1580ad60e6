/*
 * Removes a workout instance according to a choice code. Choice 0 deletes only that instance.
 * Choice 1 deletes it along with the schedule's instances from its day on, and then the schedule
 * itself. The lookup, the workout analytics and the chosen deletion all run inside one
 * DatabaseHelper transaction. The single-instance path hands off to DeleteWorkoutInstanceRunnable
 * through DataProcessor.runProcess, while the schedule path deletes rows directly and queues
 * server commands when sync is enabled.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.DeleteScheduleCommand;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeleteWorkoutInstancesFromChoice implements Runnable
{
    final Context context;
    final int method;
    final int workoutInstanceId;

    /**
     * Filled by the transaction with the looked-up row; it stays null when no instance has the
     * given id.
     */
    WorkoutInstance workoutInstance;


    public DeleteWorkoutInstancesFromChoice(Context context, int method, int workoutInstanceId) {
        this.context = context;
        this.method = method;
        this.workoutInstanceId = workoutInstanceId;
    }

    @Override
    public void run() {
        DatabaseHelper.getInstance(context).runInTransaction(mTransaction,"Could not delete workoutInstances");
    }

    private Callable<Void> mTransaction = new Callable<Void>()
    {
        @Override
        public Void call() {

            try {
                workoutInstance = WorkoutInstanceQueries.findForLocalId(context, workoutInstanceId);
                if(workoutInstance != null)
                {

                    // Tracking happens before the switch, so the un-schedule event is sent for
                    // every code, including values other than 0 and 1, which match no case and
                    // delete nothing.
                    trackWorkout(workoutInstance);

                    switch (method)
                    {
                        // delete only this workout instance
                        case 0:

                            // Delegates to the single-delete runnable, which repeats the lookup by
                            // id and does its own sync submission and tracking.
                            DataProcessor.runProcess(new DeleteWorkoutInstanceRunnable(context, workoutInstanceId));
                            break;
                        // delete this and all later instances of its schedule
                        case 1:

                            // An instance with no schedule can only be deleted on its own, so
                            // choice 1 falls back to the choice 0 path and returns early, skipping
                            // the schedule tracking.
                            if(workoutInstance.schedule == null)
                            {
                                DataProcessor.runProcess(new DeleteWorkoutInstanceRunnable(context, workoutInstanceId));
                                return null;
                            }

                            Schedule schedule = ScheduleQueries.findScheduleForLocalId(context, workoutInstance.schedule.localId);
                            // A schedule row that is already gone falls back to the single delete too.
                            if(schedule == null)
                            {
                                DataProcessor.runProcess(new DeleteWorkoutInstanceRunnable(context, workoutInstanceId));
                                return null;
                            }

                            Integer scheduleId = schedule.serverId; //copy server id before we clear the object

                            // Passes the schedule's local id and the chosen instance's day as the
                            // cut-off for which of its instances are removed; the schedule row is
                            // deleted only after its instances.
                            WorkoutInstanceQueries.deleteFutureScheduled(context, schedule.localId, workoutInstance.day);
                            ScheduleQueries.delete(context, schedule);


                            // A schedule with a null serverId gets no remote commands. When it has
                            // one, the schedule delete is queued before a full workout instance
                            // sync.
                            if (scheduleId != null
                                    && AppPreferences.getInstance(context).isSyncEnabled())
                            {
                                //delete schedule
                                BusHelper.submitCommandSync(context, new DeleteScheduleCommand(scheduleId));
                                //sync more recent workoutInstances
                                BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
                            }

                            // Uses the schedule object read before the delete. The label is
                            // "Every" for EVERY schedules and "On Days" for any other type.
                            trackSchedule(schedule);
                            break;
                    }
                }
             return null;
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }

        // Any exception while building the event, such as a null workout on the instance, is
        // swallowed. It therefore never propagates out of call and cannot stop the deletion that
        // follows.
        private void trackWorkout(WorkoutInstance instance)
        {
            if(instance != null) {
                try {
                    AnalyticsEvent event = new AnalyticsEvent("Content", "Un-schedule", "Workout", instance.workout.name);
                    trackEvent(event);
                } catch(Exception ex){
                }
            }
        }

        private void trackSchedule(Schedule sched)
        {
            try{
                if (sched != null) {
                    String lbl = Schedule.ScheduleType.EVERY.equals(sched.scheduleType) ? "Every" : "On Days";

                    AnalyticsEvent event = new AnalyticsEvent("Content", "Delete", "Schedule", lbl);
                    trackEvent(event);
                }
            } catch(Exception ex){
            }
        }

        private void trackEvent(AnalyticsEvent event)
        {
             ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
        }

    };

}
