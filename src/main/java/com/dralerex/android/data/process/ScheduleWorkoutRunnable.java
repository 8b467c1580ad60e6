/*
 * Schedules a workout, looked up by workoutId, either once or under a recurring schedule, inside
 * one database transaction. Without a schedule, one instance is created for endDate, its exercises
 * are created through CreateWorkoutInstanceExercises, and the on-the-fly path also deletes the
 * workout row without cascade. With a schedule, the workout is linked and the schedule saved and
 * broadcast, then future instances are replaced with one per day from findDays. mFirstInstance
 * gathers the instance passed to the listener, and mShouldSync, read at construction, decides
 * whether superbus commands are submitted.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Schedule.ScheduleType;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.AddEditScheduleCommand;
import com.dralerex.android.superbus.DeleteWorkoutInstanceCommand;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class ScheduleWorkoutRunnable implements Runnable {

    private static final String TAG = ScheduleWorkoutRunnable.class.getSimpleName();

    Context context;
    Schedule schedule;
    Workout workout;
    WorkoutInstance mFirstInstance;
    boolean mOnTheFly;
    /**
     * workoutId picks the workout to schedule; endDate is the day given to the single instance
     * when there is no schedule.
     */
    int endDate, workoutId;

    ScheduleListener listener;
    boolean mShouldSync;

    public interface ScheduleListener {
        public void onScheduleUpdated(Schedule schedule, WorkoutInstance workoutInstance);
    }

    public ScheduleWorkoutRunnable(Schedule schedule, Context context, int workoutId, int endDate, ScheduleListener listener) {
        this.schedule = schedule;
        this.context = context;
        this.workoutId = workoutId;
        this.endDate = endDate;
        this.listener = listener;
        this.mShouldSync = AppPreferences.getInstance(context).isSyncEnabled();
    }

    /**
     * Unlike the five-argument form, onTheFly comes before listener here.
     */
    public ScheduleWorkoutRunnable(Schedule schedule, Context context, int workoutId, int endDate, boolean onTheFly, ScheduleListener listener) {
        this(schedule, context, workoutId, endDate, listener);
        mOnTheFly = onTheFly;
    }

    @Override
    public void run() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.runInTransaction(createTransaction(), "Unable to schedule workout.");
    }

    private Callable<Void> createTransaction() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Loaded before either path so the schedule path can link it and name new
                    // instances after it.
                    workout = WorkoutQueries.findWorkoutForLocalId(context, workoutId);
                    if (schedule == null) {
                        // The returned instance's localId is used below, so create must have
                        // stored it.
                        WorkoutInstance instance = WorkoutInstanceQueries.create(context, endDate, workoutId);
                        mFirstInstance = instance;
                        if (mShouldSync) {
                            BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
                        }
                        DataProcessor.runProcess(new CreateWorkoutInstanceExercises(context, instance.localId.intValue()));
                        if (mOnTheFly) {
                            // On the on-the-fly path the instance is saved again before the
                            // workout row it was made from is removed.
                            WorkoutInstanceQueries.save(context, instance);
                            WorkoutQueries.deleteByIdWithoutCascade(context, workoutId);
                            trackOnTheFly(instance);
                        } else {
                            trackOneShot(instance);
                        }
                    } else {
                        // Linked before the save so the stored schedule refers to this workout.
                        schedule.workout = workout;
                        // Read before the save: a null localId marks a new schedule, which selects
                        // Schedule/Create rather than Reschedule/Edit.
                        boolean wasScheduled = schedule.localId != null;
                        ScheduleQueries.save(context, schedule);
                        // Sent after the schedule is saved, so receivers see the new row.
                        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");
                        if (mShouldSync) {
                            BusHelper.submitCommandSync(context, new AddEditScheduleCommand(schedule.localId.intValue()));
                        }
                        trackSchedule(wasScheduled);
                        // Runs after the schedule save because it queries instances by
                        // schedule.localId.
                        saveWorkoutInstances(workout);
                    }
                    // mFirstInstance can be null on the schedule path if there is no started instance
                    // for today and findDays returns no days.
                    if (listener != null) {
                        listener.onScheduleUpdated(schedule, mFirstInstance);
                    }
                    return null;
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    // Replaces the schedule's future instances with a new instance for each scheduled day.
    final void saveWorkoutInstances(Workout tempWorkout) throws SQLException {
        // Clear out future instances
        List<WorkoutInstance> workoutInstances = WorkoutInstanceQueries.findForScheduleInFuture(context, schedule.localId, false);

        // Only instances with a server id need a remote delete; for example, ids 7, null and 9
        // give two DeleteWorkoutInstanceCommand submissions.
        List<Integer> serverIds = new ArrayList<Integer>(workoutInstances.size());
        for (WorkoutInstance workoutInstance : workoutInstances) {
            Integer serverId = workoutInstance.serverId;
            if (serverId != null) {
                serverIds.add(serverId);
            }
        }
        WorkoutInstanceQueries.delete(context, workoutInstances);
        if (mShouldSync) {
            for (Integer serverId : serverIds) {
                BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(serverId));
            }
        }

        // Deal with today
        WorkoutInstance wToday = WorkoutInstanceQueries.findForScheduleToday(context, schedule.localId);
        // A started instance for today is kept, detached from the schedule and moved to the end of
        // the display order; an unstarted one is deleted locally and, if it has a server id,
        // remotely.
        if (wToday != null) {
            mFirstInstance = wToday;
            if (mFirstInstance.started != 0) {
                mFirstInstance.schedule = null;
                mFirstInstance.displayOrder = WorkoutInstanceQueries.getMaxDisplayOrder(context);
                WorkoutInstanceQueries.save(context, mFirstInstance);
            } else {
                WorkoutInstanceQueries.delete(context, mFirstInstance);
                if (mShouldSync && mFirstInstance.serverId != null) {
                    BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(mFirstInstance.serverId));
                }
                // Cleared so the loop below gives the listener the first new instance instead of
                // the deleted row.
                mFirstInstance = null;
            }
        }

        List<Integer> days = findDays(schedule.scheduleType);
        for (Integer day : days) {
            WorkoutInstance w = new WorkoutInstance();
            w.day = day;
            // Every new instance takes the workout passed in, not one from an existing instance.
            w.workout = tempWorkout;
            w.name = tempWorkout.name;
            w.schedule = schedule;
            // Read for each instance after the previous save, so each one uses the latest maximum.
            w.displayOrder = WorkoutInstanceQueries.getMaxDisplayOrder(context);

            WorkoutInstanceQueries.save(context, w);
            // The first new instance becomes the listener's instance only when no started instance
            // exists for today.
            if (mFirstInstance == null) {
                mFirstInstance = w;
            }
        }
        // A single sync command after the loop covers every saved instance.
        if (mShouldSync) {
            BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
        }

        // Sets the agenda_frag_hint preference to true on every schedule save.
        AppPreferences.getInstance(context).putBoolean("agenda_frag_hint", true);
    }

    /**
     * Collects DateHelper.toDateInt days from the current moment while before the end date. EVERY
     * adds schedule.number of the Calendar field schedule.unit per step; REPEAT checks each day
     * against schedule.mask. Other types, or an end date not after now, give an empty list.
     */
    private List<Integer> findDays(ScheduleType scheduleType) {
        List<Integer> days = new ArrayList<Integer>();
        Calendar today = Calendar.getInstance();
        Calendar endCal = DateHelper.toCalendar(schedule.endDate);

        if (scheduleType == ScheduleType.EVERY) {
            while (today.before(endCal)) {
                days.add(DateHelper.toDateInt(today));
                today.add(schedule.unit, schedule.number);
            }
        } else if (scheduleType == ScheduleType.REPEAT) {
            while (today.before(endCal)) {
                int mask = Schedule.convertCalendarDayToBitmask(today.get(Calendar.DAY_OF_WEEK));
                // For example, a mask with only the Monday and Thursday bits keeps those two
                // weekdays and skips the other five.
                if ((mask & schedule.mask) > 0) {
                    days.add(DateHelper.toDateInt(today));
                }
                today.add(Calendar.DATE, 1);
            }
        }
        return days;
    }

    /**
     * A failed cast or tracking error is caught by the callers' catch blocks, so analytics never
     * stops scheduling.
     */
    private void trackEvent(AnalyticsEvent event) {
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
    }

    final void trackOneShot(WorkoutInstance workoutInstance) {
        try{
            trackEvent(new AnalyticsEvent("Content", "Schedule", "Workout", workoutInstance.name));
            trackEvent(new AnalyticsEvent("Content", "Create", "Schedule", "One Shot"));
        } catch(Exception ignored) {
        }
    }

    /**
     * Records the same first event as trackOneShot; only the second event's label differs.
     */
    final void trackOnTheFly(WorkoutInstance workoutInstance) {
        try {
            trackEvent(new AnalyticsEvent("Content", "Schedule", "Workout", workoutInstance.name));
            trackEvent(new AnalyticsEvent("Content", "Create", "Schedule", "On the fly"));
        } catch(Exception ignored) {
        }
    }

    /**
     * Uses the workout field loaded in the transaction for the name.
     */
    final void trackSchedule(boolean wasScheduled) {
        try {
            trackEvent(new AnalyticsEvent("Content", wasScheduled ? "Reschedule" : "Schedule",
                    "Workout", workout.name));
            trackEvent(new AnalyticsEvent("Content", wasScheduled ? "Edit" : "Create",
                    "Schedule", ScheduleType.EVERY.equals(schedule.scheduleType) ? "Every" : "On Days"));
        } catch(Exception ignored) {
        }
    }

}
