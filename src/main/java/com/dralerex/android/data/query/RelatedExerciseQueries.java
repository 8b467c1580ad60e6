/*
 * Stores and syncs RelatedExercise link rows through an ORMLite DAO, sending a local
 * "RELATED_EXERCISE_TABLE" broadcast after each save or removal. save stamps updateTime, and
 * removal drops local rows whose id is absent from the server's list.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.RelatedExercise;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RelatedExerciseQueries {
    public static Dao<RelatedExercise, Integer> getDao(Context context) throws SQLException {
        return DatabaseHelper.getInstance(context).getDao(RelatedExercise.class);
    }

    public static void save(Context context, RelatedExercise relatedExercise) throws SQLException {
        relatedExercise.updateTime = System.currentTimeMillis();
        getDao(context).createOrUpdate(relatedExercise);
        BroadcastSender.sendLocalBroadcast(context, "RELATED_EXERCISE_TABLE");
    }


    public static List<RelatedExercise> all(Context context) throws SQLException {
        return getDao(context).queryForAll();
    }

    public static RelatedExercise findRelatedExerciseForId(Context context, Integer localId) throws SQLException {
        return getDao(context).queryForId(localId);
    }

    /**
     * Keeps only rows whose id appears in the given list and deletes every other row; unlike the
     * other removal methods, no serverId-null guard applies, so any row with an id outside the
     * list goes.
     */
    public static void removeRelatedExercisesNoLongerInServer(Context context, List<RelatedExercise> relatedExercises) throws SQLException {
        final Dao<RelatedExercise, Integer> dao = getDao(context);
        List<Integer> serverids = new ArrayList<Integer>();
        for (RelatedExercise relatedExercise : relatedExercises) {
            serverids.add(relatedExercise.id);
        }

        final Where<RelatedExercise, Integer> where = dao.queryBuilder().where();
        final List<RelatedExercise> entributesDel = where
                .notIn("id", serverids).query();
        // Skips the delete when nothing matched; the broadcast is still sent.
        if (entributesDel.size() > 0) {
            dao.delete(entributesDel);
        }
        BroadcastSender.sendLocalBroadcast(context, "RELATED_EXERCISE_TABLE");
    }
}
