/*
 * Moves an existing workout instance, looked up by localId, to a new day, or puts it under a
 * schedule, inside one database transaction. With no schedule, the instance's day is set to
 * endDate and it is detached from any schedule. With a schedule, the schedule is saved, its future
 * instances and today's instance are removed or detached, and one new instance is saved for each
 * day findDays yields. mFirstInstance is shared state: it starts as the looked-up instance, may be
 * replaced by today's instance, and is what the listener receives. mShouldSync decides whether
 * each local change is followed by a superbus command submitted synchronously.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Schedule.ScheduleType;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.query.ScheduleQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.superbus.AddEditScheduleCommand;
import com.dralerex.android.superbus.DeleteWorkoutInstanceCommand;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class ScheduleWorkoutInstanceRunnable implements Runnable {

    private static final String TAG = ScheduleWorkoutInstanceRunnable.class.getSimpleName();

    Context context;
    Schedule schedule;
    /**
     * Starts as the instance loaded by localId. saveWorkoutInstances may replace it with today's
     * instance of the schedule, and the listener gets whatever it holds at the end.
     */
    WorkoutInstance mFirstInstance;
    boolean mOnTheFly;
    /**
     * Written into the instance's day field on the no-schedule path, the same field that findDays
     * fills with DateHelper.toDateInt values.
     */
    int endDate;
    int localId;

    ScheduleListener listener;
    /**
     * Read once in the constructor, so a sync setting changed while this runnable waits has no
     * effect on it.
     */
    boolean mShouldSync;

    public interface ScheduleListener {
        public void onScheduleUpdated(Schedule schedule, WorkoutInstance workoutInstance);
    }

    public ScheduleWorkoutInstanceRunnable(Schedule schedule, Context context, int localId, int endDate, ScheduleListener listener) {
        this.schedule = schedule;
        this.context = context;
        this.localId = localId;
        this.endDate = endDate;
        this.listener = listener;
        this.mShouldSync = AppPreferences.getInstance(context).isSyncEnabled();
    }

    /**
     * onTheFly only chooses which analytics events the no-schedule path records. The five-argument
     * constructor leaves it false.
     */
    public ScheduleWorkoutInstanceRunnable(Schedule schedule, Context context, int localId, int endDate, ScheduleListener listener, boolean onTheFly) {
        this(schedule, context, localId, endDate, listener);
        mOnTheFly = onTheFly;
    }

    @Override
    public void run() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.runInTransaction(createTransaction(), "Unable to reschedule workout instance.");
    }

    private Callable<Void> createTransaction() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Loaded first because both paths need it: the no-schedule path edits it, and
                    // the schedule path copies its workout into each new instance and uses that
                    // workout's name for analytics.
                    mFirstInstance = WorkoutInstanceQueries.findForLocalId(context, localId);
                    new StringBuilder("workout instance = ").append(mFirstInstance.toFullString());
                    if (schedule == null) {
                        updateWorkoutInstance();
                        if (mOnTheFly) {
                            trackOnTheFly(mFirstInstance);
                        } else {
                            trackOneShot(mFirstInstance);
                        }
                    } else {
                        // Captured before updateSchedule saves the schedule, because a null
                        // localId here marks a schedule being created rather than edited, and that
                        // choice picks the analytics labels.
                        boolean wasScheduled = schedule.localId != null;
                        updateSchedule();
                        saveWorkoutInstances();
                        trackSchedule(mFirstInstance.workout.name, wasScheduled);
                    }
                    // The listener is optional; on the no-schedule path schedule is null when it
                    // is called.
                    if (listener != null) {
                        listener.onScheduleUpdated(schedule, mFirstInstance);
                    }
                    return null;
                } catch (SQLException e) {
                    // Wrapping the checked SQLException lets it leave call() unchecked and reach
                    // runInTransaction as a failure.
                    throw new RuntimeException(e);
                }
            }

            private void updateWorkoutInstance() throws SQLException {
                mFirstInstance.day = endDate;
                // schedule is null on this path, so this also detaches the instance from any
                // schedule it belonged to.
                mFirstInstance.schedule = schedule;
                WorkoutInstanceQueries.save(context, mFirstInstance);
                new StringBuilder("updated workout instance = ").append(mFirstInstance.toFullString());
                if (mShouldSync) {
                    BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
                }
            }

            private void updateSchedule() throws SQLException {
                ScheduleQueries.save(context, schedule);
                new StringBuilder("updated schedule = ").append(schedule);
                if (mShouldSync) {
                    // localId is read after the save, so the command points at the stored schedule
                    // row.
                    BusHelper.submitCommandSync(context, new AddEditScheduleCommand(schedule.localId.intValue()));
                }
            }
        };
    }

    // Replaces the schedule's future instances with a new instance for each scheduled day.
    final void saveWorkoutInstances() throws SQLException {
        // Future instances are listed before deletion so their server ids survive the local
        // delete.
        List<WorkoutInstance> workoutInstances = WorkoutInstanceQueries.findForScheduleInFuture(context, schedule.localId, false);
        new StringBuilder("saveWorkoutInstances : found ").append(workoutInstances.size()).append(" future instances");

        // Only non-null server ids produce delete commands; for example, three future instances
        // with server ids 12, null and 15 yield two DeleteWorkoutInstanceCommand submissions.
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
        WorkoutInstance today;
        // Today's instance is handled apart from the future ones. A started one is kept, detached
        // from the schedule and moved to the end of the display order; an unstarted one is
        // deleted, remotely too when it has a server id.
        today = WorkoutInstanceQueries.findForScheduleToday(context, schedule.localId);
        if (today != null) {
            mFirstInstance = today;
            if (mFirstInstance.started != 0) {
                // Already started
                mFirstInstance.schedule = null;
                // Takes the current maximum display order as its own value.
                mFirstInstance.displayOrder = WorkoutInstanceQueries.getMaxDisplayOrder(context);
                WorkoutInstanceQueries.save(context, mFirstInstance);
                new StringBuilder("saveWorkoutInstances : UPDATED todays instance = ").append(mFirstInstance.toFullString());
            } else {
                WorkoutInstanceQueries.delete(context, mFirstInstance);
                new StringBuilder("saveWorkoutInstances : DELETED todays instance = ").append(mFirstInstance.toFullString());
                if (mShouldSync && mFirstInstance.serverId != null) {
                    BusHelper.submitCommandSync(context, new DeleteWorkoutInstanceCommand(mFirstInstance.serverId));
                }
            }
        }

        // An empty list is possible, in which case no new instances are saved.
        List<Integer> days = findDays(schedule.scheduleType);
        new StringBuilder("saveWorkoutInstances : found ").append(days.size()).append(" days in the new schedule");
        for (Integer day : days) {
            WorkoutInstance w = new WorkoutInstance();
            w.day = day;
            // The workout comes from mFirstInstance, which here is either the instance loaded by
            // localId or today's instance found above.
            w.workout = mFirstInstance.workout;
            w.name = mFirstInstance.workout.name;
            w.schedule = schedule;
            // Read again for each new instance, after the previous one was saved.
            w.displayOrder = WorkoutInstanceQueries.getMaxDisplayOrder(context);

            WorkoutInstanceQueries.save(context, w);

            new StringBuilder("saveWorkoutInstances : created workoutInstance = ").append(w.toFullString());

            if (mFirstInstance == null) {
                mFirstInstance = w;
                new StringBuilder("saveWorkoutInstances : mFirstInstance = ").append(mFirstInstance);
            }
        }
        // One sync command covers all instances saved in the loop.
        if (mShouldSync) {
            BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
        }

        // Sets the agenda_frag_hint preference to true on every schedule save.
        AppPreferences.getInstance(context).putBoolean("agenda_frag_hint", true);
    }

    /**
     * Walks forward from the current moment while it is before the schedule's end date and
     * collects DateHelper.toDateInt days. EVERY steps by schedule.number units of the Calendar
     * field schedule.unit; with unit DATE and number 2, starting on a Monday gives Monday,
     * Wednesday, Friday and so on. REPEAT steps one day at a time and keeps days whose weekday bit
     * is set in schedule.mask. Any other type, or an end date not after now, gives an empty list.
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
                // A nonzero AND means this weekday is one of the schedule's selected days; for
                // example, if mask has only the Monday bit, a Tuesday gives zero and is skipped.
                if ((mask & schedule.mask) > 0) {
                    days.add(DateHelper.toDateInt(today));
                }
                today.add(Calendar.DATE, 1);
            }
        }
        return days;
    }

    /**
     * Exceptions here, including a failed cast of the application context, are caught by the track
     * methods below, so analytics cannot abort the transaction.
     */
    private void trackEvent(AnalyticsEvent event) {
        ((HeavyApplication) context.getApplicationContext()).trackEvent(event);
    }

    final void trackOneShot(WorkoutInstance workoutInstance) {
        try {
            trackEvent(new AnalyticsEvent("Content", "Schedule", "Workout", workoutInstance.name));
            trackEvent(new AnalyticsEvent("Content", "Create", "Schedule", "One Shot"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike trackOneShot, the first event is labelled Reschedule.
     */
    final void trackOnTheFly(WorkoutInstance workoutInstance) {
        try {
            trackEvent(
                    new AnalyticsEvent("Content", "Reschedule", "Workout", workoutInstance.name));
            trackEvent(new AnalyticsEvent("Content", "Create", "Schedule", "On the fly"));
        } catch (Exception ignored) {
        }
    }

    /**
     * wasScheduled picks Reschedule and Edit over Schedule and Create; any schedule type other
     * than EVERY is labelled On Days.
     */
    final void trackSchedule(String workoutName, boolean wasScheduled) {
        try {
            trackEvent(new AnalyticsEvent("Content", wasScheduled ? "Reschedule" : "Schedule",
                    "Workout", workoutName));
            trackEvent(new AnalyticsEvent("Content", wasScheduled ? "Edit" : "Create",
                    "Schedule", ScheduleType.EVERY.equals(schedule.scheduleType) ? "Every" : "On Days"));
        } catch (Exception ignored) {
        }
    }

}
