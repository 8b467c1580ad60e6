/*
 * Reads and writes WorkoutInstanceExercise rows, each linking a WorkoutInstance to an Exercise,
 * through the ORMLite DAO from DatabaseHelper. save stamps updateTime, and most writes announce
 * WORKOUT_INSTANCE_EXERCISE_TABLE by local broadcast. Deletes keyed on workout instance or
 * exercise also remove the linked sets through WorkoutInstanceExerciseSetQueries. Sync uses the
 * updateTime queries, updateServerId and removeWorkoutInstanceExercisesNoLongerInServer, as the
 * workout-exercise helpers do. getMuscleGroupByPopularity ranks the instance's muscle groups.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkoutInstanceExerciseQueries {


    /**
     * Looks up the DAO again through the shared helper on every call.
     */
    public static Dao<WorkoutInstanceExercise, Integer> getDao(Context c) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getInstance(c);
        return helper.getDao(WorkoutInstanceExercise.class);
    }

    public static void save(Context c, WorkoutInstanceExercise workoutExerciseInstance) throws SQLException {
        // Every save stamps the current time and broadcasts, so saving in a loop broadcasts once
        // per row.
        workoutExerciseInstance.updateTime = System.currentTimeMillis();
        Dao<WorkoutInstanceExercise, Integer> dao = getDao(c);
        dao.createOrUpdate(workoutExerciseInstance);
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_INSTANCE_EXERCISE_TABLE");
    }

    public static WorkoutInstanceExercise getWorkoutInstanceExerciseByLocalId(Context c, int localId) throws SQLException {
        Dao<WorkoutInstanceExercise, Integer> dao = getDao(c);
        return dao.queryForId(localId);
    }

    /**
     * Returns all exercise rows of one instance, lowest displayOrder first.
     */
    public static List<WorkoutInstanceExercise> findForWorkoutInstance(Context c, int workoutInstanceLocalId) throws SQLException {
        QueryBuilder<WorkoutInstanceExercise, Integer> builder = getDao(c).queryBuilder();
        builder.where().eq("workoutInstance_id", workoutInstanceLocalId);
        builder.orderBy("displayOrder", true);
        return builder.query();
    }

    /**
     * Returns the first row with this serverId, or null when none exists.
     */
    public static WorkoutInstanceExercise findWorkoutInstanceExerciseForServerId(Context context,
                                                                                 Integer serverId) throws SQLException {

        Dao<WorkoutInstanceExercise, Integer> workoutExerciseDao = getDao(context);
        List<WorkoutInstanceExercise> workoutExercises = workoutExerciseDao.queryBuilder().where()
                .eq("serverId", serverId).query();

        return workoutExercises.size() > 0 ? workoutExercises.get(0) : null;

    }


    /**
     * Deletes every synced local row whose serverId is absent from the given list. Example:
     * serverIds 3 and 4 are given, and local rows hold 3, 8 and null. Only the row with 8 is
     * removed, because rows with a null serverId are skipped.
     */
    public static void removeWorkoutInstanceExercisesNoLongerInServer(
            Context context,
            List<WorkoutInstanceExercise> workoutInstanceExercises) throws SQLException {

        Dao<WorkoutInstanceExercise, Integer> workoutExerciseDao = getDao(context);
        List<Integer> workoutInstanceExerciseIds = new ArrayList<Integer>();
        for (WorkoutInstanceExercise workoutInstanceExercise : workoutInstanceExercises) {
            workoutInstanceExerciseIds.add(workoutInstanceExercise.serverId);
        }

        // Unlike the workout-exercise version, this query has no global filter.
        List<WorkoutInstanceExercise> deleteList = workoutExerciseDao.queryBuilder()
                .where().notIn("serverId", workoutInstanceExerciseIds)
                .and().isNotNull("serverId")
                .query();

        if (deleteList.size() > 0) {
            workoutExerciseDao.delete(deleteList);
        }

        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");
    }

    /**
     * If no instance has this localId, nothing is written but the broadcast below is still sent.
     * Each created row goes through save, which stamps updateTime and broadcasts per exercise, and
     * one more broadcast follows the loop.
     */
    public static void addExercisesToWorkoutInstance(Context c, int workoutInstanceId, List<Exercise> exercises) throws SQLException {
        WorkoutInstance workoutInstance = WorkoutInstanceQueries.findForLocalId(c, workoutInstanceId);
        if (workoutInstance != null) {
            for (Exercise e : exercises) {
                WorkoutInstanceExercise instanceExercise = new WorkoutInstanceExercise();
                instanceExercise.workoutInstance = workoutInstance;
                instanceExercise.exercise = e;
                WorkoutInstanceExerciseQueries.save(c, instanceExercise);
            }
        }
        BroadcastSender.sendLocalBroadcast(c, "WORKOUT_INSTANCE_EXERCISE_TABLE");
    }

    public static WorkoutInstanceExercise findById(Context c, Integer id) throws SQLException {
        return getDao(c).queryForId(id);
    }

    /**
     * Matches rows by local id; ids with no row are simply absent from the result.
     */
    public static List<WorkoutInstanceExercise> findWorkoutInstanceExercisesForLocalIds(
            Context context,
            List<Integer> localIds) throws SQLException {
        return getDao(context).queryBuilder().where().in("localId", localIds).query();
    }

    /**
     * Returns every row changed after the given time; this table is not filtered on a global
     * column.
     */
    public static List<WorkoutInstanceExercise> getStaleWorkoutInstanceExercises(Context context, Long updateTime) throws SQLException {
        return getDao(context).queryBuilder().where().gt("updateTime", updateTime).query();
    }

    /**
     * Finds the instance's exercise rows, deletes them and removes the sets tied to each row's
     * localId.
     */
    public static void deleteWhereWorkoutInstanceDeleted(Context context, int workoutInstanceId) throws SQLException {
        List<WorkoutInstanceExercise> instanceExercises = getDao(context).queryBuilder().where()
                .eq("workoutInstance_id", workoutInstanceId).query();

        for (WorkoutInstanceExercise instanceExercise: instanceExercises) {
            getDao(context).delete(instanceExercises);
            // The localId is read from the already-queried object, so it is still available after
            // the row is deleted.
            WorkoutInstanceExerciseSetQueries.deleteWhereWorkoutInstanceExerciseNull(context, instanceExercise.localId);
        }

        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");
    }

    public static WorkoutInstanceExercise findUsingWorkoutInstanceAndExercise(
            Context context,
            int exerciseId,
            int workoutInstanceId) throws SQLException {
        return getDao(context)
                .queryBuilder()
                .where()
                .eq("exercise_id", exerciseId)
                .and()
                .eq("workoutInstance_id", workoutInstanceId)
                .queryForFirst();
    }

    public static void delete(Context context, WorkoutInstanceExercise exercise) throws SQLException {
        getDao(context).delete(exercise);
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");
    }

    public static int deleteById(Context context, Integer id) throws SQLException {
        int i = getDao(context).deleteById(id);
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");
        return i;
    }

    public static int deleteIds(Context context, List<Integer> ids) throws SQLException {
        int i =  getDao(context).deleteIds(ids);
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_TABLE");
        return i;
    }

    /**
     * Unlike the other deletes here, this sends no broadcast, so callers that need listeners
     * notified must broadcast themselves.
     */
    public static void deleteWhereExerciseIsNull(Context context, Integer exerciseId) throws SQLException {
        List<WorkoutInstanceExercise> instanceExercises = getDao(context).queryBuilder().
                where().eq("exercise_id", exerciseId).query();

        for (WorkoutInstanceExercise instanceExercise: instanceExercises) {
            getDao(context).delete(instanceExercises);
            WorkoutInstanceExerciseSetQueries.deleteWhereWorkoutInstanceExerciseNull(context, instanceExercise.localId);
        }
    }

    /**
     * Runs one query-and-delete pass per id; an empty list does nothing.
     */
    public static void deleteWhereExercisesAreNull(Context context, List<Integer> exerciseIds) throws SQLException {
        for (Integer id: exerciseIds) {
            deleteWhereExerciseIsNull(context, id);
        }
    }

    /**
     * Returns max plus one over every instance exercise, not one instance. If the largest
     * displayOrder is 9, this returns 10, narrowed from long to int.
     */
    public static int getMaxDisplayOrder(Context context) throws SQLException {

            QueryBuilder<WorkoutInstanceExercise, Integer> queryBuilder =
                    WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

            queryBuilder.selectRaw("max(displayOrder)");
            return (int) (WorkoutInstanceExerciseQueries.getDao(context).queryRawValue(queryBuilder.prepareStatementString()) + 1);


    }

    /**
     * countOf returns a long, which is narrowed to int here.
     */
    public static int findCountForWorkoutInstance(Context c, int id) throws SQLException {
        QueryBuilder<WorkoutInstanceExercise, Integer> builder = getDao(c).queryBuilder();
        builder.where().eq("workoutInstance_id", id);
        return (int) builder.countOf();
    }

    /**
     * Sets serverId and the caller's updateTime on the row with this localId and returns the rows
     * updated. No broadcast is sent.
     */
    public static int updateServerId(Context c, int localId, int serverId, long updateTime) throws SQLException {
        UpdateBuilder<WorkoutInstanceExercise, Integer> updateBuilder = getDao(c).updateBuilder();
        updateBuilder.where().eq("localId", localId);
        updateBuilder.updateColumnValue("updateTime", updateTime);
        updateBuilder.updateColumnValue("serverId", serverId);
        return updateBuilder.update();
    }

    /**
     * Counts rows changed after the given time.
     */
    public static long getStaleWorkoutInstancesCount(Context c, Long updateTime) throws SQLException {
        return getDao(c).queryBuilder().where().gt("updateTime", updateTime).countOf();
    }

    /**
     * Ranks muscle groups by how many of the instance's exercises belong to each, with ties
     * ordered by displayOrder. workInstanceId is matched against the workoutinstance_id column.
     */
    public static List<MuscleGroup> getMuscleGroupByPopularity(Context c, Integer workInstanceId) throws SQLException {
        Dao<WorkoutInstanceExercise, Integer> dao = getDao(c);

        GenericRawResults<Object[]> rawResults =
                dao.queryRaw("SELECT exercise.muscleGroup, count(exercise.localId)" +
                                "FROM exercise, workoutinstanceexercise " +
                                "WHERE workoutinstanceexercise.exercise_id = exercise.localId " +
                                "AND workoutinstanceexercise.workoutinstance_id = " + workInstanceId +
                                " GROUP BY 1 " +
                                "ORDER BY 2 DESC, workoutinstanceexercise.displayOrder",
                        new DataType[]{DataType.INTEGER, DataType.LONG});

        List<MuscleGroup> muscleGroups = new ArrayList<MuscleGroup>();
        for (Object[] resultArray : rawResults) {
            // The stored integer is used as an index into MuscleGroup.values(), so it must stay
            // within the enum's range.
            MuscleGroup muscleGroup = MuscleGroup.values()[(Integer) resultArray[0]];
            muscleGroups.add(muscleGroup);
        }
        rawResults.close();

        return muscleGroups;
    }



}
