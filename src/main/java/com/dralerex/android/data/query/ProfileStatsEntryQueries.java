/*
 * Queries and writes dated ProfileStatsEntry rows for a progress history, most methods sorted
 * newest first by their integer date. Variants filter to entries with a photo path or a weight,
 * optionally within a date range. save stamps updateTime so getStaleEntries can pick up changes
 * for upload, and removeEntriesNoLongerInServer drops synced rows absent from the server's list.
 * Writes and deletes send a local "PROFILE_STATS_ENTRY_TABLE" broadcast.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.ProfileStatsEntry;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProfileStatsEntryQueries {
    public static Dao<ProfileStatsEntry, Integer> getDao(Context context) throws SQLException {
        return DatabaseHelper.getInstance(context).getDao(ProfileStatsEntry.class);
    }


    /**
     * All entries, newest date first.
     */
    public static List<ProfileStatsEntry> getAll(Context context) throws SQLException {
        return getDao(context).queryBuilder().orderBy("date", false).query();
    }

    /**
     * Only entries with a photo path, newest first.
     */
    public static List<ProfileStatsEntry> getAllWithPhotos(Context context) throws SQLException {
        final Dao<ProfileStatsEntry, Integer> dao = getDao(context);
        final QueryBuilder<ProfileStatsEntry, Integer> queryBuilder = dao.queryBuilder();
        final Where<ProfileStatsEntry, Integer> where = queryBuilder.where();
        where.isNotNull("photoPath");
        return queryBuilder.orderBy("date", false).query();
    }

    public static ProfileStatsEntry findById(Context context, Integer id) throws SQLException {
        return getDao(context).queryForId(id);
    }

    /**
     * Stamps updateTime before the write so getStaleEntries will return this entry.
     */
    public static void save(Context context, ProfileStatsEntry entry) throws SQLException {
        entry.updateTime = System.currentTimeMillis();
        getDao(context).createOrUpdate(entry);
        BroadcastSender.sendLocalBroadcast(context, "PROFILE_STATS_ENTRY_TABLE");
    }

    public static void delete(Context context, Integer id) throws SQLException {
        getDao(context).deleteById(id);
        BroadcastSender.sendLocalBroadcast(context, "PROFILE_STATS_ENTRY_TABLE");
    }

    /**
     * SQL BETWEEN includes both ends, so minDate 5 and maxDate 9 match dates 5 through 9;
     * ascending picks the sort direction.
     */
    public static List<ProfileStatsEntry> getEntriesBetween(Context context, int minDate, int maxDate, boolean ascending) throws SQLException {
        QueryBuilder<ProfileStatsEntry, Integer> qb = getDao(context).queryBuilder();
        qb.where().between("date", minDate, maxDate);
        return qb.orderBy("date", ascending).query();
    }

    public static List<ProfileStatsEntry> getEntriesBetweenWithPhotos(Context context, int minDate, int maxDate) throws SQLException {
        QueryBuilder<ProfileStatsEntry, Integer> qb = getDao(context).queryBuilder();
        final Where<ProfileStatsEntry, Integer> where = qb.where();
        where.isNotNull("photoPath").and().between("date", minDate, maxDate);
        return qb.orderBy("date", false).query();
    }

    public static List<ProfileStatsEntry> getEntriesBetweenWithWeight(Context context, int minDate, int maxDate) throws SQLException {
        QueryBuilder<ProfileStatsEntry, Integer> qb = getDao(context).queryBuilder();
        qb.where().isNotNull("weight").and().between("date", minDate, maxDate);
        return qb.orderBy("date", false).query();
    }

    public static List<ProfileStatsEntry> getAllWithWeight(Context context) throws SQLException {
        QueryBuilder<ProfileStatsEntry, Integer> qb = getDao(context).queryBuilder();
        qb.where().isNotNull("weight");
        return qb.orderBy("date", false).query();
    }

    /**
     * Newest entry that has a weight, or null when none has one.
     */
    public static ProfileStatsEntry getLatest(Context context) throws SQLException {
        QueryBuilder<ProfileStatsEntry, Integer> qb = getDao(context).queryBuilder();
        final Where<ProfileStatsEntry, Integer> where = qb.where();
        where.isNotNull("weight");
        return qb.orderBy("date", false).queryForFirst();
    }

    /**
     * Returns entries changed after the given time plus any never given a server id, whatever
     * their updateTime.
     */
    public static List<ProfileStatsEntry> getStaleEntries(Context context, Long updateTime) throws SQLException {
        final Dao<ProfileStatsEntry, Integer> dao = getDao(context);
        return dao.queryBuilder().where().gt("updateTime", updateTime).or().isNull("serverId").query();
    }

    public static void removeEntriesNoLongerInServer(Context context, List<ProfileStatsEntry> entriesFromServer)
            throws SQLException {
        final Dao<ProfileStatsEntry, Integer> dao = getDao(context);
        List<Integer> serverids = new ArrayList<Integer>();
        for (ProfileStatsEntry profileStatsEntry : entriesFromServer) {
            // Collects the date of each incoming entry, not its serverId; the keep-list below is
            // matched on date.
            serverids.add(profileStatsEntry.date);
        }

        // Deletes rows whose date is not in the incoming list and that have a serverId, so entries
        // not yet uploaded are kept.
        final Where<ProfileStatsEntry, Integer> where = dao.queryBuilder().where();
        final List<ProfileStatsEntry> entributesDel = where
                .notIn("date", serverids)
                .and().isNotNull("serverId")
                .query();
        // Skips the delete call when nothing matched, but the broadcast below is sent either way.
        if (entributesDel.size() > 0) {
            dao.delete(entributesDel);
        }
        BroadcastSender.sendLocalBroadcast(context, "PROFILE_STATS_ENTRY_TABLE");
    }

    /**
     * First entry with this serverId, or null when none matches.
     */
    public static ProfileStatsEntry findByServerId(Context context, Integer serverId) throws
            SQLException {
        List<ProfileStatsEntry> result = getDao(context)
                .queryBuilder().where().eq("serverId", serverId).query();
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }
}
