/*
 * Static database helpers for exercise media rows, each fetching the ORMLite DAO from the
 * DatabaseHelper singleton for the given Context. Reads filter by exercise, server id or media
 * type. Writes stamp or delete rows and then send an EXERCISE_MEDIA_TABLE local broadcast so
 * listeners learn that the table changed. The updateTime stamped in save is what
 * getStaleExerciseMedia compares with the last sync time to find media changed since then.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.MediaType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExerciseMediaQueries {

    public static ExerciseMedia findExerciseMediaForId(Context context, Integer id)
            throws SQLException {
        return getDao(context).queryForId(id);
    }

    public static List<ExerciseMedia> all(Context context)
            throws SQLException {
        return getDao(context).queryForAll();
    }

    public static Dao<ExerciseMedia, Integer> getDao(Context context)
            throws SQLException {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // The DAO is looked up again on every call rather than cached; each method in this class
        // reaches the table through here.
        return db.getDao(ExerciseMedia.class);
    }

    public static void save(Context context, ExerciseMedia em)
            throws SQLException {

        // Stamping before the write stores the save time with the row; getStaleExerciseMedia later
        // selects rows whose updateTime is above the last sync time.
        em.updateTime = System.currentTimeMillis();
        getDao(context).createOrUpdate(em);

        BroadcastSender.sendLocalBroadcast(
                context, "EXERCISE_MEDIA_TABLE" );
    }

    public static void removeMediaNoLongerInServer(
            Context context, List<ExerciseMedia> mediaFromServer )
                throws SQLException {

        Dao<ExerciseMedia, Integer> dao = getDao(context);
        List<Integer> idsToKeep = new ArrayList<Integer>();

        for (ExerciseMedia em : mediaFromServer )
            idsToKeep.add(em.id);

        // Keeps each row whose id appears in the server list and selects the rest for deletion;
        // the broadcast below is sent even when nothing was removed.
        List<ExerciseMedia> mediaToDelete = dao.queryBuilder().where().notIn("id", idsToKeep ).query();

        // Skips the delete call when the query found nothing.
        if ( mediaToDelete.size() > 0 )
            dao.delete(mediaToDelete);

        BroadcastSender.sendLocalBroadcast(
                context, "EXERCISE_MEDIA_TABLE" );
    }

    public static void deleteWhereExerciseIsNull(
            Context context, Integer exerciseId )
            throws SQLException {

        DeleteBuilder<ExerciseMedia, Integer> deleteBuilder =
                getDao(context).deleteBuilder();

        // Removes every media row whose exercise_id equals the argument.
        deleteBuilder.where().eq("exercise_id", exerciseId);
        deleteBuilder.delete();

        BroadcastSender.sendLocalBroadcast(
                context, "EXERCISE_MEDIA_TABLE" );
    }

    public static void deleteWhereExercisesAreNull(
            Context context, List<Integer> exerciseIds)
                throws SQLException {

        DeleteBuilder<ExerciseMedia, Integer> deleteBuilder =
                getDao(context).deleteBuilder();

        // One IN statement removes the media of all listed exercises at once.
        deleteBuilder.where().in("exercise_id", exerciseIds);
        deleteBuilder.delete();

        BroadcastSender.sendLocalBroadcast(
                context, "EXERCISE_MEDIA_TABLE" );
    }

    public static List<ExerciseMedia> findExerciseMediaForExercise(
            Context context, Integer exerciseId)
            throws SQLException {

        QueryBuilder<ExerciseMedia, Integer> qb = getDao(context).queryBuilder();

        qb.where().eq("exercise_id", exerciseId);
        // Descending mediaType is the primary sort; updateTime then orders rows within each type.
        qb.orderBy("mediaType", false);
        qb.orderBy("updateTime", true); // older before newer

        return qb.query();
    }

    public static List<ExerciseMedia> getStaleExerciseMedia(
            Context context, Long localLastSyncTime)
            throws SQLException {

        // Two builders are needed because the global filter belongs to the exercise table; the
        // join returns only media rows that pass both filters.
        QueryBuilder<Exercise, Integer> exerciseQb = ExerciseQueries.getDao(context).queryBuilder();
        QueryBuilder<ExerciseMedia, Integer> emQb = getDao(context).queryBuilder();

        // set default exercise filter...
        exerciseQb.where().eq("global", false);

        // set default exercise media filter...
        emQb.where().gt("updateTime", localLastSyncTime);

        // join the two tables...
        return emQb.join(exerciseQb).query();
    }

    public static ExerciseMedia findExerciseMediaForServerId(
            Context context, Integer serverId)
            throws SQLException {

        List<ExerciseMedia> exerciseMedia = getDao(context)
                .queryBuilder().where().eq("serverId", serverId).query();

        // Only the first match is returned, or null when the serverId is unknown.
        return exerciseMedia.size() > 0 ? exerciseMedia.get(0) : null;
    }

    public static int getMaxDisplayOrder(Context context)
            throws SQLException {

        // Get the max displayOrder plus one
        QueryBuilder<ExerciseMedia, Integer> builder = getDao(context).queryBuilder();
        builder.selectRaw("max(displayOrder)");
        // The raw long result is narrowed to int after one is added; for example, a largest
        // displayOrder of 4 gives 5.
        return (int)(getDao(context).queryRawValue(builder.prepareStatementString()) + 1);
    }

    public static ExerciseMedia findVideoForExercise(
            Context context, int exerciseId) throws SQLException {

        // queryForFirst returns null when the exercise has no video; if several videos exist, only
        // one comes back.
        return getDao(context)
                .queryBuilder().where()
                .eq("mediaType", MediaType.Video).and()
                .eq("exercise_id", exerciseId)
                .queryForFirst();
    }

    public static List<ExerciseMedia> findImagesForExercise(
            Context context, int exerciseId) throws SQLException {

        QueryBuilder<ExerciseMedia, Integer> qb = getDao(context).queryBuilder();

        // Both conditions must hold, so only image rows of this exercise are returned, oldest
        // first.
        qb.where().eq("exercise_id", exerciseId)
                .and()
                .eq("mediaType", MediaType.Image);

        qb.orderBy("updateTime", true); // older before newer

        return qb.query();
    }
}
