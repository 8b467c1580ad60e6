/*
 * Reads and writes WorkoutExercise rows through the ORMLite DAO that DatabaseHelper provides, with
 * one static helper per query. Most write paths end by sending local broadcasts that name the
 * tables they touched, so listeners can reload. Deletes of single rows or id lists also announce
 * the workout and exercise tables. Sync code uses the updateTime-based queries and updateServerId
 * on the upload side, and removeWorkoutExercisesNoLongerInServer on the download side. The
 * muscle-group queries join exercise rows to rank a workout's muscle groups by how many of its
 * exercises belong to each.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutExercise;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WorkoutExerciseQueries {

    /**
     * Looks up the DAO from the shared DatabaseHelper instance on every call. No method here keeps
     * a DAO between calls; each one starts from this lookup.
     */
    public static Dao<WorkoutExercise, Integer> getDao(Context c) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getInstance(c);
        return helper.getDao(WorkoutExercise.class);
    }

    public static void save(Context c, WorkoutExercise workoutExercise) throws SQLException {
        save(c, workoutExercise, true);
    }

    public static void save(Context c, WorkoutExercise workoutExercise, boolean broadcast) throws SQLException {
        // The stamp is set before the write so the stored row carries the save time.
        // getStaleWorkoutExercises later compares against this column.
        workoutExercise.updateTime = System.currentTimeMillis();
        Dao<WorkoutExercise, Integer> dao = getDao(c);
        // ORMLite's createOrUpdate inserts when the row's id is not yet stored and updates it
        // otherwise.
        dao.createOrUpdate(workoutExercise);

        // With false, the row is written but no listener is told about it.
        if (broadcast) {
            BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
        }

    }

    public static void save(final Context c, final List<WorkoutExercise> exercises) throws SQLException {

        final Dao<WorkoutExercise, Integer> dao = getDao(c);
        try {
        // callBatchTasks runs the whole loop as one batch of writes through the same DAO.
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (WorkoutExercise e : exercises) {
                    // The clock is read once per row, so rows in one batch can get slightly
                    // different updateTime values.
                    e.updateTime = System.currentTimeMillis();
                    dao.createOrUpdate(e);
                }
                return null;
            }
        });
        } catch (Exception e) {
            // callBatchTasks declares Exception. An SQLException is rethrown unchanged and
            // anything else is wrapped, so the method keeps its narrower throws clause.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }

        // One broadcast covers the whole list and is sent only after the batch succeeds. An empty
        // list still broadcasts.
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");

    }

    /**
     * Removing a link row also notifies listeners of the workout and exercise tables, not just
     * this one.
     */
    public static void delete(Context c, WorkoutExercise workoutExercise) throws SQLException {
        getDao(c).delete(workoutExercise);
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "EXERCISE_TABLE");


    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that id. The three broadcasts
     * are sent either way.
     */
    public static int deleteById(Context c, Integer id) throws SQLException {
        int i = getDao(c).deleteById(id);
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "EXERCISE_TABLE");
        return i;
    }

    public static int deleteIds(Context c, List<Integer> ids) throws SQLException {
        int i = getDao(c).deleteIds(ids);
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "EXERCISE_TABLE");
        return i;
    }

    /**
     * Matches on serverId, not the local id. If several rows share it, the first row returned is
     * used; null means no row matches.
     */
    public static WorkoutExercise findWorkoutExerciseForServerId(Context context,
                                                                 Integer serverId) throws SQLException {

        Dao<WorkoutExercise, Integer> workoutExerciseDao = getDao(context);
        List<WorkoutExercise> workoutExercises = workoutExerciseDao.queryBuilder().where()
                .eq("serverId", serverId).query();

        return workoutExercises.size() > 0 ? workoutExercises.get(0) : null;

    }


    /**
     * Removes every link row pairing this workout with this exercise, not just the first one.
     */
    public static void delete(Context c, int workoutId, int exerciseId) throws SQLException {
        DeleteBuilder<WorkoutExercise, Integer> deleteBuilder = getDao(c).deleteBuilder();
        deleteBuilder.where()
                .eq("workout_id", workoutId)
                .and()
                .eq("exercise_id", exerciseId);
        deleteBuilder.delete();

        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_TABLE");
        BroadcastSender.sendLocalBroadcast(c, "EXERCISE_TABLE");

    }

    /**
     * Prunes local rows that the server list no longer contains. Example: the list has serverIds 5
     * and 7, and local rows with the same global flag have serverIds 5, 9 and null. Only the row
     * with serverId 9 is deleted.
     */
    public static void removeWorkoutExercisesNoLongerInServer(
            Context context,
            List<WorkoutExercise> workoutExercises,
            boolean global) throws SQLException {

        Dao<WorkoutExercise, Integer> workoutExerciseDao = getDao(context);
        List<Integer> workoutExerciseIds = new ArrayList<Integer>();
        for (WorkoutExercise workoutExercise : workoutExercises) {
            workoutExerciseIds.add(workoutExercise.serverId);
        }

        // isNotNull keeps rows that were never synced (null serverId) out of the sweep. The global
        // filter limits it to rows of the same kind as the incoming list.
        List<WorkoutExercise> deleteList = workoutExerciseDao.queryBuilder()
                .where().notIn("serverId", workoutExerciseIds)
                .and().isNotNull("serverId")
                .and().eq("global", global)
                .query();

        if (deleteList.size() > 0) {
            workoutExerciseDao.delete(deleteList);
        }


        // Broadcasts even when nothing was deleted.
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_EXERCISE_TABLE");


    }

    public static List<WorkoutExercise> findUsingExercise(Context c, Integer id) throws SQLException {
        return getDao(c).queryBuilder().where().eq("exercise_id", id).query();
    }

    public static WorkoutExercise findWorkoutExerciseByLocalId(Context context,
                                                               Integer localId) throws SQLException {


        Dao<WorkoutExercise, Integer> workoutExerciseDao = getDao(context);
        return workoutExerciseDao.queryForId(localId);

    }

    public static List<WorkoutExercise> findWorkoutExercisesByLocalIds(Context context,
                                                                       List<Integer> localIds) throws SQLException {
        return getDao(context)
                .queryBuilder()
                .where()
                .in("localId", localIds)
                .query();
    }

    /**
     * Returns the count deleted. Only the workout-exercise table is announced here.
     */
    public static int removeWhereWorkoutIsDeleted(Context c, Integer id) throws SQLException {
        DeleteBuilder<WorkoutExercise, Integer> deleteBuilder = getDao(c).deleteBuilder();
        deleteBuilder.where().eq("workout_id", id);
        int i = deleteBuilder.delete();
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
        return i;
    }

    public static void removeWhereWorkoutsAreDeleted(Context c, List<Integer> workoutIds) throws SQLException {
        DeleteBuilder<WorkoutExercise, Integer> deleteBuilder = getDao(c).deleteBuilder();
        deleteBuilder.where().in("workout_id", workoutIds);
        deleteBuilder.delete();

        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
    }

    /**
     * Returns rows written after the given time, leaving out global rows.
     */
    public static List<WorkoutExercise> getStaleWorkoutExercises(Context c, Long updateTime) throws SQLException {
        return getDao(c).queryBuilder().where().gt("updateTime", updateTime).and().eq("global", false).query();
    }

    /**
     * Unlike the list query above, this count has no global filter, so global rows changed after
     * the time are counted too.
     */
    public static long getStaleWorkoutExercisesCount(Context c, Long updateTime) throws SQLException {
        return getDao(c).queryBuilder().where().gt("updateTime", updateTime).countOf();
    }

    /**
     * Deletes every link row pointing at the given exercise id.
     */
    public static void deleteWhereExerciseIsNull(Context c, int exerciseId) throws SQLException {
        DeleteBuilder<WorkoutExercise, Integer> deleteBuilder = getDao(c).deleteBuilder();
        deleteBuilder.where().eq("exercise_id", exerciseId);
        deleteBuilder.delete();

        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
    }

    public static void deleteWhereExercisesAreNull(
            Context c,
            List<Integer> exerciseIds) throws SQLException {
        DeleteBuilder<WorkoutExercise, Integer> deleteBuilder = getDao(c).deleteBuilder();
        deleteBuilder.where().in("exercise_id", exerciseIds);
        deleteBuilder.delete();

        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_EXERCISE_TABLE");
    }

    public static WorkoutExercise findForWorkoutAndExercise(Context c, int workoutId, int exerciseId) throws SQLException {
        QueryBuilder<WorkoutExercise, Integer> builder = getDao(c).queryBuilder();

        return builder.where().eq("exercise_id", exerciseId).and().eq("workout_id", workoutId).queryForFirst();
    }

    public static List<WorkoutExercise> findForWorkout(Context context,
                                                       Integer workoutId) throws SQLException {
        return getDao(context).queryBuilder().where().eq("workout_id", workoutId).query();
    }

    /**
     * Uses the same filter as findForWorkout; the query itself adds no ordering.
     */
    public static List<WorkoutExercise> findForWorkoutWithDisplayOrder(Context context,
                                                                       Integer workoutId) throws SQLException {

            return getDao(context)
                    .queryBuilder()
                    .where()
                    .eq("workout_id", workoutId)
                    .query();


    }

    /**
     * Returns max plus one across the whole table, not one workout. If the largest stored
     * displayOrder is 4, this returns 5. queryRawValue yields a long, which is narrowed to int.
     */
    public static int getMaxDisplayOrder(Context context) throws SQLException {
        QueryBuilder<WorkoutExercise, Integer> queryBuilder =
                WorkoutExerciseQueries.getDao(context).queryBuilder();
        queryBuilder.selectRaw("max(displayOrder)");
        return (int) (WorkoutExerciseQueries.getDao(context).queryRawValue(queryBuilder.prepareStatementString()) + 1);
    }

    /**
     * Sorted by ascending displayOrder, so index 0 is the lowest position.
     */
    public static List<WorkoutExercise> getWorkoutExercisesByDisplayOrder(Context c, int workoutId) throws SQLException {
        QueryBuilder<WorkoutExercise, Integer> queryBuilder =
                getDao(c).queryBuilder();

        queryBuilder.where().eq("workout_id", workoutId);
        queryBuilder.orderBy("displayOrder", true);
        return queryBuilder.query();
    }

    /**
     * Writes only updateTime and serverId on the row with this localId, using the caller's time
     * rather than the clock. It sends no broadcast and returns the number of rows updated, which
     * is 0 for an unknown localId.
     */
    public static int updateServerId(Context c, int localId, int serverId, long updateTime) throws SQLException {
        UpdateBuilder<WorkoutExercise, Integer> updateBuilder = getDao(c).updateBuilder();
        updateBuilder.where().eq("localId", localId);
        updateBuilder.updateColumnValue("updateTime", updateTime);
        updateBuilder.updateColumnValue("serverId", serverId);
        return updateBuilder.update();
    }

    /**
     * Counts the workout's exercises per muscle group and returns the groups most frequent first,
     * with ties ordered by displayOrder. Example: exercises stored with groups 2, 2 and 5 give
     * [values()[2], values()[5]].
     */
    public static List<MuscleGroup> getMuscleGroupByPopularity(Context c, Integer localId) throws SQLException {
        Dao<WorkoutExercise, Integer> dao = getDao(c);

        GenericRawResults<Object[]> rawResults =
                dao.queryRaw("SELECT exercise.muscleGroup, count(exercise.localId)" +
                        "FROM exercise, workoutexercise " +
                        "WHERE workoutexercise.exercise_id = exercise.localId " +
                        "AND workoutexercise.workout_id = " + localId +
                        " GROUP BY 1 " +
                        "ORDER BY 2 DESC, workoutexercise.displayOrder",
                        new DataType[]{DataType.INTEGER, DataType.LONG});

        List<MuscleGroup> muscleGroups = new ArrayList<MuscleGroup>();
        for (Object[] resultArray : rawResults) {
            // The stored muscleGroup integer is used as an index into MuscleGroup.values(), so
            // reordering that enum changes what stored rows map to.
            MuscleGroup muscleGroup = MuscleGroup.values()[(Integer) resultArray[0]];
            muscleGroups.add(muscleGroup);
        }
        // Closing releases the raw result set once every row has been read.
        rawResults.close();

        return muscleGroups;
    }

    public static MuscleGroup getTopMuscleGroup(Context c,
                                                Integer workoutId) throws SQLException {
        // Builds on the ranked list above; the first entry is the most frequent group.
        List<MuscleGroup> muscleGroups = getMuscleGroupByPopularity(c, workoutId);
        // a workout without exercises counts as custom
        MuscleGroup muscleGroup = muscleGroups.isEmpty() ? null : muscleGroups.get(0);
        return muscleGroup == null ? MuscleGroup.CUSTOM : muscleGroup;
    }
}
