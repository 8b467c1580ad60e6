/*
 * Data-access helpers for Schedule rows through an ORMLite DAO, looked up by local id, server id
 * or workout. save stamps updateTime so getStaleSchedules can find changes for upload.
 * removeSchedulesNoLongerInServer deletes synced rows missing from the server's list. Writes and
 * deletes send a local "SCHEDULE_TABLE" broadcast.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Schedule;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScheduleQueries {
    public static Dao<Schedule, Integer> getDao(Context context) throws SQLException {
        return DatabaseHelper.getInstance(context).getDao(Schedule.class);
    }


    public static List<Schedule> findAll(Context context) throws SQLException {
        return getDao(context).queryForAll();
    }

    /**
     * First schedule with this serverId, or null when none matches.
     */
    public static Schedule findScheduleForServerId(Context context, Integer serverId) throws
            SQLException {
        List<Schedule> result = getDao(context)
                .queryBuilder().where().eq("serverId", serverId).query();
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Stamps updateTime so getStaleSchedules will return this schedule after the last sync time.
     */
    public static void save(Context context, Schedule schedule) throws SQLException {
        schedule.updateTime = System.currentTimeMillis();
        getDao(context).createOrUpdate(schedule);
        BroadcastSender.sendLocalBroadcast(context, "SCHEDULE_TABLE");
    }

    public static void removeSchedulesNoLongerInServer(Context context, List<Schedule> schedules)
            throws SQLException {
        final Dao<Schedule, Integer> dao = getDao(context);
        List<Integer> serverids = new ArrayList<Integer>();
        for (Schedule schedule : schedules) {
            serverids.add(schedule.serverId);
        }

        final Where<Schedule, Integer> where = dao.queryBuilder().where();
        final List<Schedule> entributesDel =
                where.notIn("serverId", serverids).and().isNotNull("serverId")
                        .query();
        // Skips the delete call when nothing matched; the broadcast is sent either way.
        if (entributesDel.size() > 0) {
            dao.delete(entributesDel);
        }
        BroadcastSender.sendLocalBroadcast(context, "SCHEDULE_TABLE");
    }

    public static Schedule findScheduleForLocalId(Context context, Integer localId) throws
            SQLException {
        Dao<Schedule, Integer> dao = getDao(context);
        return dao.queryForId(localId);
    }

    /**
     * Returns the first schedule pointing at the workout, or null; if several do, which one comes
     * first depends on database order.
     */
    public static Schedule findScheduleForWorkout(Context context, Integer workoutLocalId) throws
            SQLException {
        Dao<Schedule, Integer> dao = getDao(context);

        return dao.queryBuilder().where().eq("workout_id",
                workoutLocalId).queryForFirst();
    }

    /**
     * Schedules changed after the given time.
     */
    public static List<Schedule> getStaleSchedules(Context context, Long updateTime) throws
            SQLException {
        final Dao<Schedule, Integer> dao = getDao(context);
        return dao.queryBuilder().where().gt("updateTime", updateTime).query();
    }

    public static void delete(Context context, Schedule schedule) throws SQLException {
        getDao(context).delete(schedule);
        BroadcastSender.sendLocalBroadcast(context, "SCHEDULE_TABLE");
    }

    public static void deleteById(Context context, Integer localId) throws SQLException {
        getDao(context).deleteById(localId);
        BroadcastSender.sendLocalBroadcast(context, "SCHEDULE_TABLE");
    }
}
