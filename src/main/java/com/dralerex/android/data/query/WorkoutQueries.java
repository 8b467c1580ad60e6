/*
 * Static data-access helpers for the Workout table, all built on the DAO that getDao fetches from
 * the shared DatabaseHelper instance. Reads filter on the deleted and global flags and mostly sort
 * by name. Deletion is soft: it sets deleted and a fresh updateTime, then calls the
 * WorkoutExerciseQueries and WorkoutInstanceQueries helpers with the same local ids. Sync code
 * uses the serverId lookups, the updateTime-based stale queries and removeWorkoutsNoLongerInServer
 * to reconcile local rows with a server list. Several methods return an open Where so callers can
 * add clauses and run it through getWorkouts or getGlobalWorkouts.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.Workout.Difficulty;
import com.dralerex.android.data.WorkoutExercise;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkoutQueries {

    /**
     * Returns non-deleted workouts, global and user alike, in ascending name order.
     */
    @SuppressWarnings("unchecked")
    public static List<Workout> findAll(Context context) throws SQLException {
        QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where().eq("deleted", false);
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }

    /**
     * Returns every global workout sorted by name. There is no deleted filter, so soft-deleted
     * global rows are returned too.
     */
    @SuppressWarnings("unchecked")
    public static List<Workout> findAllGlobalWorkouts(Context context) throws SQLException {
        QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where().eq("global", true);
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }

    /**
     * Returns only the user's own workouts (global false) that are not soft-deleted, sorted by
     * name.
     */
    @SuppressWarnings("unchecked")
    public static List<Workout> findAllUserWorkouts(Context context) throws SQLException {
        QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where().eq("global", false).and().eq("deleted", false);
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }

    // Soft delete: the workout is only flagged, its dependent rows are removed.
    public static void delete(Context context, Workout workout) throws SQLException {
        // The flag is set on the passed object and persisted through save, which also stamps
        // updateTime so the stale-row queries pick up the change.
        workout.deleted = true;
        save(context, workout);
        // The cascade calls run only after the flag is written and are keyed by the workout's
        // localId. An exception from save stops them.
        WorkoutExerciseQueries.removeWhereWorkoutIsDeleted(context, workout.localId);
        WorkoutInstanceQueries.removeWhereNotStartedAndWorkoutIsDeleted(context, workout.localId);
    }

    /**
     * Bulk-update form of delete that needs only the id. It sets deleted and updateTime in one
     * UPDATE without loading the row, then runs the same two cascade calls. It returns the number
     * of workout rows updated, which is 0 when the id matches nothing; the cascade calls still run
     * in that case.
     */
    public static int deleteById(Context context, Integer localId) throws SQLException {
        UpdateBuilder<Workout, Integer> updateBuilder = getDao(context).updateBuilder();
        updateBuilder.updateColumnValue("deleted", true);
        updateBuilder.updateColumnValue("updateTime", System.currentTimeMillis());
        updateBuilder.where().eq("localId", localId);
        int result = updateBuilder.update();
        WorkoutExerciseQueries.removeWhereWorkoutIsDeleted(context, localId);
        WorkoutInstanceQueries.removeWhereNotStartedAndWorkoutIsDeleted(context, localId);
        return result;
    }

    /**
     * Runs the same flag-and-timestamp UPDATE as deleteById, matched on the id column through
     * idEq, but without the two cascade calls.
     */
    public static int deleteByIdWithoutCascade(Context context, Integer localId) throws SQLException {
        UpdateBuilder<Workout, Integer> updateBuilder = getDao(context).updateBuilder();
        updateBuilder.updateColumnValue("deleted", true);
        updateBuilder.updateColumnValue("updateTime", System.currentTimeMillis());
        updateBuilder.where().idEq(localId);
        return updateBuilder.update();
    }

    /**
     * Reverses the soft delete by clearing the flag and refreshing updateTime. It has no
     * counterpart to the cascade calls made by the delete methods, so only the workout row
     * changes. Returns the updated row count.
     */
    public static int restore(Context context, Integer localId) throws SQLException {
        UpdateBuilder<Workout, Integer> updateBuilder = getDao(context).updateBuilder();
        updateBuilder.updateColumnValue("deleted", false);
        updateBuilder.updateColumnValue("updateTime", System.currentTimeMillis());
        updateBuilder.where().idEq(localId);
        return updateBuilder.update();
    }

    /**
     * Batch version of deleteById: one UPDATE over every localId in ids, then the plural cascade
     * helpers with the same list. The returned count can be lower than ids.size() when some ids do
     * not exist.
     */
    public static int deleteIds(Context context, List<Integer> ids) throws SQLException {
        UpdateBuilder<Workout, Integer> updateBuilder = getDao(context).updateBuilder();
        updateBuilder.updateColumnValue("deleted", true);
        updateBuilder.updateColumnValue("updateTime", System.currentTimeMillis());
        updateBuilder.where().in("localId", ids);
        int result = updateBuilder.update();
        WorkoutExerciseQueries.removeWhereWorkoutsAreDeleted(context, ids);
        WorkoutInstanceQueries.removeWhereNotStartedAndWorkoutsAreDeleted(context, ids);
        return result;
    }

    public static Dao<Workout, Integer> getDao(Context context) throws SQLException {
        return DatabaseHelper.getInstance(context).getDao(Workout.class);
    }

    public static void save(Context context, Workout workout) throws SQLException {
        // updateTime is always overwritten with the current clock before writing, so any save
        // makes the row newer than an earlier sync mark.
        workout.updateTime = System.currentTimeMillis();
        Dao<Workout, Integer> dao = getDao(context);
        // createOrUpdate inserts when the id is not yet stored and updates otherwise.
        dao.createOrUpdate(workout);
    }

    public static Workout findWorkoutForServerId(Context context, Integer serverId) throws SQLException {
        Dao<Workout, Integer> dao = getDao(context);
        QueryBuilder<Workout, Integer> queryBuilder = dao.queryBuilder();
        List<Workout> queryResult = queryBuilder.where().eq("serverId", serverId).query();
        // If several rows share the serverId, the first one returned wins; no match yields null.
        return queryResult.size() > 0 ? queryResult.get(0) : null;
    }

    public static Workout findWorkoutForLocalId(Context context, Integer localId) throws SQLException {
        final Dao<Workout, Integer> workoutsDao = getDao(context);
        // Looks up by primary key; ORMLite returns null when no row has this id.
        return workoutsDao.queryForId(localId);
    }

    /**
     * Soft-deleted workouts are included, since only the id list is filtered.
     */
    public static List<Workout> findWorkoutsForLocalIds(Context context, List<Integer> localIds) throws SQLException {
        final Dao<Workout, Integer> workoutsDao = getDao(context);
        final QueryBuilder<Workout, Integer> queryBuilder = workoutsDao.queryBuilder();
        final Where<Workout, Integer> where = queryBuilder.where();
        where.in("localId", localIds);
        return queryBuilder.query();
    }


    public static void removeWorkoutsNoLongerInServer(Context context, List<Workout> serverWorkouts, boolean global) throws SQLException {
        final Dao<Workout, Integer> workoutsDao = getDao(context);
        final List<Integer> workoutServerIds = new ArrayList<>();
        for (Workout workout : serverWorkouts) workoutServerIds.add(workout.serverId);
        final QueryBuilder<Workout, Integer> queryBuilder = workoutsDao.queryBuilder();
        final Where<Workout, Integer> where = queryBuilder.where();
        where.notIn("serverId", workoutServerIds).and().isNotNull("serverId").and().eq("global", global);
        // Matches local rows that were synced before (non-null serverId), belong to the same
        // global or user set as the call, and whose serverId the server no longer lists. Rows
        // never uploaded are kept. Example: the server lists ids 3 and 5, and local rows with
        // matching global have serverId 3, 7 and null; only the row with 7 is selected.
        final List<Workout> toRemove = queryBuilder.query();
        // This is a hard delete through the DAO, unlike the soft delete above. It is skipped when
        // nothing matched.
        if (toRemove.size() > 0) workoutsDao.delete(toRemove);
        // The broadcast is sent even when no row was removed.
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");
    }

    public static List<Workout> findForExercise(Context context, Integer serverId) throws SQLException {
        final Dao<WorkoutExercise, Integer> workoutExerciseDao = WorkoutExerciseQueries.getDao(context);
        final QueryBuilder<WorkoutExercise, Integer> workoutExerciseQueryBuilder = workoutExerciseDao.queryBuilder();
        final Where<WorkoutExercise, Integer> workoutExerciseWhere = workoutExerciseQueryBuilder.where();
        // The argument is compared with the exercise_id column of the link table.
        workoutExerciseWhere.eq("exercise_id", serverId);
        final Dao<Workout, Integer> workoutDao = getDao(context);
        final QueryBuilder<Workout, Integer> workoutQueryBuilder = workoutDao.queryBuilder();
        final Where<Workout, Integer> workoutWhere = workoutQueryBuilder.where();
        workoutWhere.eq("deleted", false);
        // join ties the workout query to the link-table query, so only non-deleted workouts with
        // at least one matching WorkoutExercise row come back.
        final QueryBuilder<Workout, Integer> wickedWorkoutQueryBuilder = workoutQueryBuilder.join(workoutExerciseQueryBuilder);
        // A workout linked several times to the same exercise would appear once per link row;
        // grouping by localId returns it once.
        return wickedWorkoutQueryBuilder.groupBy("localId").query();
    }

    public static List<Workout> getStaleWorkouts(Context context, Long updatedAt) throws SQLException {
        final Dao<Workout, Integer> workoutDao = getDao(context);
        final QueryBuilder<Workout, Integer> workoutQueryBuilder = workoutDao.queryBuilder();
        final Where<Workout, Integer> workoutWhere = workoutQueryBuilder.where();
        // Rows with updateTime strictly after the mark count as stale, so a row stamped exactly at
        // updatedAt does not. Global workouts are excluded.
        workoutWhere.gt("updateTime", updatedAt).and().eq("global", false);
        return workoutQueryBuilder.query();
    }

    public static long getStaleWorkoutCount(Context context, Long updatedAt) throws SQLException {
        final Dao<Workout, Integer> workoutDao = getDao(context);
        final QueryBuilder<Workout, Integer> workoutQueryBuilder = workoutDao.queryBuilder();
        final Where<Workout, Integer> workoutWhere = workoutQueryBuilder.where();
        // Unlike getStaleWorkouts, no global filter is applied, so the count can include global
        // rows.
        workoutWhere.gt("updateTime", updatedAt);
        return workoutQueryBuilder.countOf();
    }

    private static QueryBuilder<Workout, Integer> getBaseQueryBuilder(Context context) throws SQLException {
        return getDao(context).queryBuilder();
    }

    public static Where<Workout, Integer> getAllWorkoutsQuery(Context context) throws SQLException {
        // The returned Where still belongs to a builder ordered by name. Callers can chain and()
        // clauses onto it before running it.
        return getBaseQueryBuilder(context).orderBy("name", true).where().eq("deleted", false);
    }

    public static Where<Workout, Integer> getWorkoutsQuery(Context context) throws SQLException {
        return getBaseQueryBuilder(context).where().eq("deleted", false);
    }

    public static Where<Workout, Integer> getGlobalWorkoutsQuery(Context context) throws SQLException {
        return getBaseQueryBuilder(context).where().eq("global", true);
    }

    public static Where getLocalWorkoutsQuery(Context context) throws SQLException {
        return getBaseQueryBuilder(context).where().eq("global", false).and().eq("deleted", false);
    }

    /**
     * Appends an equality clause on difficulty to the given Where and returns that same Where for
     * chaining.
     */
    public static Where getWorkoutsByDifficulty(Where where, Object difficulty) throws SQLException {
        return where.eq("difficulty", difficulty);
    }

    /**
     * Runs the same query as findAll: non-deleted workouts by name.
     */
    @SuppressWarnings("unchecked")
    public static List<Workout> findAllWorkouts(Context context) throws SQLException {
        QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where().eq("deleted", false);
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }

    // Counts the user's own, non-deleted workouts whose name starts with the given prefix.
    @SuppressWarnings("unchecked")
    public static int findForName(Context context, String name) throws SQLException {
        SelectArg s = new SelectArg();
        // Example: "Leg" becomes "Leg%" and matches "Leg day" and "Legs". The SelectArg binds the
        // pattern as a statement parameter instead of placing it in the SQL text.
        s.setValue(name + "%");
        PreparedQuery<Workout> pq = getDao(context).queryBuilder().where().like("name", s).and().eq("global", false)
                .and().eq("deleted", false).prepare();
        // The count is the size of the fetched list, so every matching row is loaded to count it.
        return getDao(context).query(pq).size();
    }

    @SuppressWarnings("unchecked")
    public static List<Workout> getMyWorkoutsByDisplayOrder(Context context) throws SQLException {
        QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.where().eq("global", false).and().eq("deleted", false);
        queryBuilder.orderBy("displayOrder", true);
        return queryBuilder.query();
    }

    /**
     * Attaches a caller-built Where, for example from getAllWorkoutsQuery, to a new builder and
     * sorts by the given column. Any ordering on the builder the Where came from is not carried
     * over.
     */
    public static List<Workout> getWorkouts(Context context, Where<Workout, Integer> where, String column, boolean ascending) throws SQLException {
        QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.setWhere(where);
        queryBuilder.orderBy(column, ascending);
        return queryBuilder.query();
    }

    public static List<Workout> getWorkouts(Context context, Difficulty difficulty, MuscleGroup muscleGroup, boolean isCustomOnly) throws SQLException {
        // Each filter is optional: a null muscleGroup leaves the exercise query unfiltered, a null
        // difficulty skips that clause, and isCustomOnly restricts results to non-global workouts.
        final QueryBuilder<Exercise, Integer> exerciseQueryBuilder = ExerciseQueries.getDao(context).queryBuilder();
        if (muscleGroup != null) {
            exerciseQueryBuilder.where().eq("muscleGroup", muscleGroup);
        }
        final QueryBuilder<WorkoutExercise, Integer> workoutExerciseQueryBuilder = WorkoutExerciseQueries.getDao(context).queryBuilder();
        // Chains WorkoutExercise to Exercise so the muscle-group filter reaches the workout query
        // through the link table.
        workoutExerciseQueryBuilder.join(exerciseQueryBuilder);
        final QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.orderBy("name", true);
        // A workout with several matching exercises yields one join row per exercise; distinct
        // collapses them.
        queryBuilder.distinct();
        final Where<Workout, Integer> where = queryBuilder.where().eq("deleted", false);
        if (isCustomOnly) {
            where.and().eq("global", false);
        }
        if (difficulty != null) {
            where.and().eq("difficulty", difficulty);
        }
        // The join is an inner join, so workouts without any exercise rows are never returned,
        // even when no muscle group is given.
        queryBuilder.join(workoutExerciseQueryBuilder);
        return queryBuilder.query();
    }

    /**
     * Works like getWorkouts with a Where but is always sorted by name ascending. The Where alone
     * decides whether rows are global.
     */
    public static List<Workout> getGlobalWorkouts(Context context, Where<Workout, Integer> where) throws SQLException {
        final QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        queryBuilder.setWhere(where);
        queryBuilder.orderBy("name", true);
        return queryBuilder.query();
    }

    // Returns the next free display order value.
    public static int getMaxDisplayOrder(Context context) throws SQLException {
        final QueryBuilder<Workout, Integer> queryBuilder = getDao(context).queryBuilder();
        // Reads the highest displayOrder across all workouts, global and deleted ones included, as
        // a single raw value.
        queryBuilder.selectRaw("max(displayOrder)");
        // Example: a highest displayOrder of 4 gives 5. The long sum is narrowed to int.
        return (int) (getDao(context).queryRawValue(queryBuilder.prepareStatementString()) + 1L);
    }

    /**
     * Records the server id for a local row. updateTime is set to the supplied createdAt, not the
     * current clock. Returns the number of rows updated.
     */
    public static int updateServerId(Context context, int localId, int serverId, long createdAt) throws SQLException {
        final UpdateBuilder<Workout, Integer> updateBuilder = getDao(context).updateBuilder();
        updateBuilder.where().eq("localId", localId);
        updateBuilder.updateColumnValue("updateTime", createdAt);
        updateBuilder.updateColumnValue("serverId", serverId);
        return updateBuilder.update();
    }

}
