/*
 * Static helpers read and write logged exercise sets through ORMLite. Most reads chain inner joins
 * from the set table, through its workout-instance-exercise row, to the workout instance, and
 * sometimes to the exercise row, so that they can filter by day, workout, exercise or muscle
 * group. Writers stamp the update time, and most of them then send a local broadcast naming the
 * set table so that listeners can reload. Other helpers match rows by server id, find rows changed
 * after a time, record server ids, and prune rows missing from a given server list, while raw SQL
 * sums weight times reps for volume figures. The class keeps no state of its own; every method
 * fetches its DAOs from the DatabaseHelper singleton on each call.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkoutInstanceExerciseSetQueries {

	private static final String TAG = "WIESQueries";

	/**
	 * Looks up the DAO on the shared helper each time it is called, so methods that call it
	 * several times reuse whatever the helper hands back rather than holding a reference.
	 */
	public static Dao<WorkoutInstanceExerciseSet, Integer>  getDao(Context context) throws SQLException{
		return DatabaseHelper.getInstance(context).getDao(WorkoutInstanceExerciseSet.class);
	}

    public static void save(Context context, WorkoutInstanceExerciseSet workoutInstanceExerciseSet) throws SQLException{
        new StringBuilder("save : workoutInstanceExerciseSet = ").append(workoutInstanceExerciseSet.toString());

        // Stamps the current epoch milliseconds before writing, so a later
        // getStaleWorkoutInstanceExerciseSets or getStaleSetsCount call with an earlier threshold
        // picks this row up.
        workoutInstanceExerciseSet.updateTime = System.currentTimeMillis();

        // createOrUpdate inserts when the id is not yet present and updates otherwise, so one call
        // covers both new and edited sets.
        getDao(context).createOrUpdate(workoutInstanceExerciseSet);

        // Sent only after the write returns, so a listener that re-queries on this broadcast sees
        // the new row.
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
    }

    /**
     * Same write as save, including the time stamp, but sends no broadcast; callers that save many
     * sets can use it and notify once themselves.
     */
    public static void saveWithoutBroadcast(Context context, WorkoutInstanceExerciseSet workoutInstanceExerciseSet) throws SQLException{
        new StringBuilder("saveWithoutBroadcast : workoutInstanceExerciseSet = ").append(workoutInstanceExerciseSet.toString());

        workoutInstanceExerciseSet.updateTime = System.currentTimeMillis();

        getDao(context).createOrUpdate(workoutInstanceExerciseSet);
    }

	/**
	 * Walks set to instance-exercise (matching the exercise id) to workout instance, so only sets
	 * logged for that exercise come back, across every workout and day.
	 */
	public static List<WorkoutInstanceExerciseSet> getHistoryOfExercise(Context context, int exerciseLocalId) throws SQLException {
		QueryBuilder<WorkoutInstance, Integer> workoutInstanceQuery = WorkoutInstanceQueries.getDao(context).queryBuilder();
		// Asks for newest day first on the joined workout instances; the set query adds no order
		// of its own.
		workoutInstanceQuery.orderBy("day", false);

		QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQuery = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
		workoutInstanceExerciseQuery.where().eq("exercise_id", exerciseLocalId);
		workoutInstanceExerciseQuery.join(workoutInstanceQuery);

		return getDao(context).queryBuilder().join(workoutInstanceExerciseQuery).query();
	}

    /**
     * Same chain as getHistoryOfExercise, but narrowed to one workout and a recent window, with
     * the newest set ids first.
     */
    public static List<WorkoutInstanceExerciseSet> getHistoryOfExerciseInWorkout(Context context, Exercise exercise, Workout workout) throws SQLException {
        /** Get query of all workout instances of a workout within the last six months*/
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQuery = WorkoutInstanceQueries.getDao(context).queryBuilder();

        // The calendar is read once for today and then moved back, so both bounds come from the
        // same instant.
        GregorianCalendar toDay = new GregorianCalendar();
        int endDay = DateHelper.toDateInt(toDay);
        // GregorianCalendar clamps the day when the target month is shorter, so moving six months
        // back from the 31st lands on that month's last day.
        toDay.add(GregorianCalendar.MONTH, -6);
        int startDay = DateHelper.toDateInt(toDay);

        // The lower bound is exclusive and the upper inclusive: the day exactly six months back is
        // left out while today is kept.
        workoutInstanceQuery.where().eq("workout_id", workout.localId).and().gt("day", startDay).and().le("day", endDay);

        /** Get query of all workout instance exercises that belong to the exercise*/
        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQuery = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        // Matches on the exercise's localId, so the exercise must already be stored.
        workoutInstanceExerciseQuery.where().eq("exercise_id", exercise.localId);
        workoutInstanceExerciseQuery.join(workoutInstanceQuery).query();

		/** Get all workout instance exercise sets of the exercise */
        return getDao(context).queryBuilder().orderBy("localId", false).join(workoutInstanceExerciseQuery).query();
	}

	/**
	 * The entry object is given for the foreign key column, and ORMLite compares its id; the
	 * result has no set order.
	 */
	public static List<WorkoutInstanceExerciseSet> getHistoryOfWorkoutInstanceExercise(Context context, WorkoutInstanceExercise workoutInstanceExercise) throws SQLException {
		return getDao(context)
				.queryBuilder()
				.where().eq("workoutInstanceExercise_id", workoutInstanceExercise)
				.query();
	}

	public static List<WorkoutInstanceExerciseSet> getEntireHistory(Context context) throws SQLException {
		// Every stored set in ascending localId order, with no joins, so sets are returned even if
		// they have no instance-exercise row.
		return getDao(context).queryBuilder().orderBy("localId", true).query();
	}

    /**
     * BETWEEN is inclusive at both ends: with startDay 10 and endDay 12, instances on days 10, 11
     * and 12 all count.
     */
    public static List<WorkoutInstanceExerciseSet> getEntireHistoryBetween(Context context, int startDay, int endDay) throws SQLException {
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQuery = WorkoutInstanceQueries.getDao(context).queryBuilder();
        workoutInstanceQuery.where().between("day", startDay, endDay);

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQuery = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        // This call runs a query whose rows are not kept; the builder is then used below only as
        // the join target.
        workoutInstanceExerciseQuery.join(workoutInstanceQuery).query();

        // Because the join is inner, sets whose instance-exercise or instance row is missing are
        // left out.
        return getDao(context).queryBuilder().orderBy("localId", true).join(workoutInstanceExerciseQuery).query();
    }

    /**
     * Same chain as getEntireHistoryBetween, with an exact day match in place of a range.
     */
    public static List<WorkoutInstanceExerciseSet> getSetsOnDay(Context context, int day) throws SQLException {
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQuery = WorkoutInstanceQueries.getDao(context).queryBuilder();
        workoutInstanceQuery.where().eq("day", day);

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQuery = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        workoutInstanceExerciseQuery.join(workoutInstanceQuery).query();

        return getDao(context).queryBuilder().orderBy("localId", true).join(workoutInstanceExerciseQuery).query();

    }

    /**
     * Returns the first matching row or null when none match; if several rows share a server id,
     * which one comes first is not fixed.
     */
    public static WorkoutInstanceExerciseSet findWorkoutInstanceExerciseSetForServerId(Context context, Integer serverId) throws SQLException{
        List<WorkoutInstanceExerciseSet> workoutInstanceExerciseSets = getDao(context)
                .queryBuilder()
                .where()
                .eq("serverId", serverId)
                .query();

        return workoutInstanceExerciseSets.size() > 0 ? workoutInstanceExerciseSets.get(0) : null;
    }

    /**
     * The list gives the rows the server still has; any local row carrying a server id outside
     * that list is removed.
     */
    public static void removeWorkoutInstanceExerciseSetsNoLongerInServer(Context context, List<WorkoutInstanceExerciseSet> workoutInstanceExerciseSets) throws SQLException{
        Dao dao = getDao(context);

        List<Integer> toDeleteIds = new ArrayList<Integer>();

        for(WorkoutInstanceExerciseSet wies : workoutInstanceExerciseSets){
            // Collects server ids and not local ids, since local ids differ between device and
            // server.
            toDeleteIds.add(wies.serverId);
        }

        // isNotNull keeps rows that have never received a server id, so sets created locally and
        // not yet uploaded survive the pruning.
        List<WorkoutInstanceExerciseSet> toDelete = dao
                .queryBuilder()
                .where()
                .notIn("serverId", toDeleteIds)
                .and()
                .isNotNull("serverId")
                .query();

        // Deleting is skipped when nothing matches, but the broadcast below is sent in every case.
        if(toDelete.size() > 0){
            new StringBuilder("removeWorkoutInstanceExerciseSetsNoLongerInServer : toDelete = ").append(Arrays.toString(toDelete.toArray()));
            dao.delete(toDelete);
        }

        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
    }

    /**
     * Deletes by the object's id and then notifies listeners; the object itself is not changed.
     */
    public static void delete(Context context, WorkoutInstanceExerciseSet workoutInstanceExerciseSet) throws SQLException{
        new StringBuilder("delete : workoutInstanceExerciseSet = ").append(workoutInstanceExerciseSet.toString());
        getDao(context).delete(workoutInstanceExerciseSet);

        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
    }

    /**
     * A null id does nothing, and in that case no broadcast is sent.
     */
    public static void deleteById(Context context, Integer localId) throws SQLException{
        if(localId != null){
            new StringBuilder("deleteById : localId = ").append(localId);
            getDao(context).deleteById(localId);

            BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
        }
	}

    /**
     * queryForId returns null when no row has that localId.
     */
    public static WorkoutInstanceExerciseSet findWorkoutInstanceExerciseSetByLocalId(Context context, Integer localId) throws SQLException{
        WorkoutInstanceExerciseSet workoutInstanceExerciseSet = getDao(context).queryForId(localId);
        return workoutInstanceExerciseSet;
    }

    /**
     * The comparison is strict: a row whose updateTime equals the threshold is not returned, only
     * rows written after it.
     */
    public static List<WorkoutInstanceExerciseSet> getStaleWorkoutInstanceExerciseSets(Context context, Long updateTime) throws SQLException{
        return getDao(context)
                .queryBuilder()
                .where()
                .gt("updateTime", updateTime)
                .query();
    }

    /**
     * Removes every set whose foreign key equals the given instance-exercise id, possibly none,
     * and broadcasts either way.
     */
    public static void deleteWhereWorkoutInstanceExerciseNull(Context context, Integer workoutInstanceExerciseLocalId) throws SQLException{
        new StringBuilder("deleteWhereWorkoutInstanceExerciseNull : localId = ").append(workoutInstanceExerciseLocalId);
        Dao<WorkoutInstanceExerciseSet, Integer> dao = getDao(context);

        DeleteBuilder<WorkoutInstanceExerciseSet, Integer> where = dao.deleteBuilder();
        where.where().eq("workoutInstanceExercise_id", workoutInstanceExerciseLocalId);
        where.delete();

        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_INSTANCE_EXERCISE_SET_TABLE");
    }

    /**
     * The exercise join has no filter but is still an inner join, so only sets whose
     * instance-exercise row points at an existing exercise are returned.
     */
    public static List<WorkoutInstanceExerciseSet> findSetsForDay(Context context, int day) throws SQLException{
        Dao<WorkoutInstanceExerciseSet, Integer> daoWorkoutInstanceExerciseSet = getDao(context);
        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = daoWorkoutInstanceExerciseSet.queryBuilder();

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();
        workoutInstanceQueryBuilder.where().eq("day", day);

        QueryBuilder<Exercise, Integer> exerciseQueryBuilder = ExerciseQueries.getDao(context).queryBuilder();

        // Both joins hang off the instance-exercise builder, which is then joined from the set
        // builder, giving set → instance-exercise → exercise and set → instance-exercise →
        // instance.
        workoutInstanceExerciseQueryBuilder.join(exerciseQueryBuilder);
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        return workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder).query();
    }

    /**
     * Like findSetsForDay, with the exercise join also filtered to one muscle group.
     */
    public static List<WorkoutInstanceExerciseSet> findSetsForDayForMuscleGroup(Context context, int day, MuscleGroup muscleGroup) throws SQLException{
        Dao<WorkoutInstanceExerciseSet, Integer> daoWorkoutInstanceExerciseSet = getDao(context);
        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = daoWorkoutInstanceExerciseSet.queryBuilder();

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();

        QueryBuilder<Exercise, Integer> exerciseQueryBuilder = ExerciseQueries.getDao(context).queryBuilder();
        // The muscle group is passed as the enum value, and ORMLite converts it to the column's
        // stored form.
        exerciseQueryBuilder.where().eq("muscleGroup", muscleGroup);

        workoutInstanceQueryBuilder.where().eq("day", day);

        workoutInstanceExerciseQueryBuilder.join(exerciseQueryBuilder);
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        return workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder).query();
    }

    /**
     * Counts distinct instance-exercise entries, not sets: grouping by the foreign key gives one
     * row per entry, and the size of the list is the count.
     */
    public static int getNumOfExercisesBetween(Context context, int startDay, int endDay) throws SQLException{
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();

        // The day filter is applied only when the two bounds add up to more than zero; for example
        // startDay 0 and endDay 0 leave the instances unfiltered, so every instance in the table
        // counts.
        if(startDay+endDay > 0){
            workoutInstanceQueryBuilder.where().between("day", startDay, endDay);
        }

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        // Runs the instance-exercise query once and drops the rows; the builder is reused below as
        // the join target.
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder).query();

        Dao<WorkoutInstanceExerciseSet, Integer> dao = getDao(context);
        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = dao.queryBuilder();
        // Three sets logged under one entry collapse to a single row here, so that entry adds one
        // to the count.
        workoutInstanceExerciseSetQueryBuilder.groupBy("workoutInstanceExercise_id");

        return workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder).query().size();
    }

    /**
     * Combines the inclusive day range with the muscle group filter on the exercise join.
     */
    public static List<WorkoutInstanceExerciseSet> findSetsBetweenForMuscleGroup(Context context, int startDay, int endDay, MuscleGroup muscleGroup) throws SQLException{
        Dao<WorkoutInstanceExerciseSet, Integer> daoWorkoutInstanceExerciseSet = getDao(context);
        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = daoWorkoutInstanceExerciseSet.queryBuilder();

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();

        QueryBuilder<Exercise, Integer> exerciseQueryBuilder = ExerciseQueries.getDao(context).queryBuilder();
        exerciseQueryBuilder.where().eq("muscleGroup", muscleGroup);

        workoutInstanceQueryBuilder.where().between("day", startDay, endDay);

        workoutInstanceExerciseQueryBuilder.join(exerciseQueryBuilder);
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        return workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder).query();
    }

    /**
     * Narrows instances by both the inclusive day range and the workout's localId; no exercise
     * join is made, so sets whose exercise row is missing are still returned.
     */
    public static List<WorkoutInstanceExerciseSet> findSetsBetweenForWorkout(Context context, int startDay, int endDay, Workout workout) throws SQLException{
        Dao<WorkoutInstanceExerciseSet, Integer> daoWorkoutInstanceExerciseSet = getDao(context);
        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = daoWorkoutInstanceExerciseSet.queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();

        workoutInstanceQueryBuilder.where().between("day", startDay, endDay).and().eq("workout_id", workout.localId);

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        return workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder).query();
    }

    /**
     * Like findSetsBetweenForMuscleGroup, but the exercise join is left unfiltered; it still drops
     * sets whose exercise row is missing.
     */
    public static List<WorkoutInstanceExerciseSet> findSetsBetween(Context context, int startDay, int endDay) throws SQLException{
        Dao<WorkoutInstanceExerciseSet, Integer> daoWorkoutInstanceExerciseSet = getDao(context);
        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = daoWorkoutInstanceExerciseSet.queryBuilder();

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();

        QueryBuilder<Exercise, Integer> exerciseQueryBuilder = ExerciseQueries.getDao(context).queryBuilder();

        workoutInstanceQueryBuilder.where().between("day", startDay, endDay);

        workoutInstanceExerciseQueryBuilder.join(exerciseQueryBuilder);
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        return workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder).query();
    }

    /**
     * localId is the workout instance id; each set under any of its instance-exercise entries is
     * returned, in no set order.
     */
    public static List<WorkoutInstanceExerciseSet> findForWorkoutInstance(Context context, Integer localId) throws SQLException{
        Dao<WorkoutInstanceExerciseSet, Integer> daoWorkoutInstanceExerciseSet = getDao(context);

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExercisesQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();
        // idEq compares against the instance's id column.
        workoutInstanceQueryBuilder.where().idEq(localId);

        workoutInstanceExercisesQueryBuilder.join(workoutInstanceQueryBuilder);

        return daoWorkoutInstanceExerciseSet.queryBuilder().join(workoutInstanceExercisesQueryBuilder).query();
    }

    /**
     * Same match as findWorkoutInstanceExerciseSetForServerId, but queryForFirst stops at one row
     * and yields null when there is none.
     */
    public static WorkoutInstanceExerciseSet findForServerId(Context context, Integer serverId) throws SQLException{
        return getDao(context)
                .queryBuilder()
                .where()
                .eq("serverId", serverId)
                .queryForFirst();
    }

    /**
     * Filters on both the entry id and its parent instance id; the entry's workoutInstance must be
     * set, or reading its localId throws.
     */
    public static List<WorkoutInstanceExerciseSet> findForWorkoutInstanceExercise(Context context, WorkoutInstanceExercise workoutInstanceExercise) throws SQLException{
        Dao<WorkoutInstance, Integer> daoWorkoutInstance = WorkoutInstanceQueries.getDao(context);
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = daoWorkoutInstance.queryBuilder();
        workoutInstanceQueryBuilder.where().idEq(workoutInstanceExercise.workoutInstance.localId);

        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        workoutInstanceExerciseQueryBuilder.where().idEq(workoutInstanceExercise.localId);
        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        return getDao(context).queryBuilder().join(workoutInstanceExerciseQueryBuilder).query();
    }

    /**
     * Finds the sets of the same exercise in the most recent earlier completed workout instance,
     * or an empty list when none exists.
     */
    public static List<WorkoutInstanceExerciseSet> findPreviousSets(Context context, WorkoutInstanceExercise currentworkoutInstanceExercise) throws SQLException{
        // The entry must carry its workoutInstance and exercise, since the code reads their fields
        // directly.
        WorkoutInstance currentWorkoutInstance = currentworkoutInstanceExercise.workoutInstance;
        Workout currentWorkout = currentWorkoutInstance.workout;
        Exercise currentExercise = currentworkoutInstanceExercise.exercise;

        Dao<Workout, Integer> daoWorkout = WorkoutQueries.getDao(context);

        QueryBuilder<Workout, Integer> workoutQueryBuilder = daoWorkout.queryBuilder();
        workoutQueryBuilder.where().idEq(currentWorkout.localId);

        Dao<WorkoutInstance, Integer> daoWorkoutInstance = WorkoutInstanceQueries.getDao(context);
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = daoWorkoutInstance.queryBuilder();

        // le includes the current day itself, so a completed instance earlier on the same day
        // counts; ne excludes the current instance even if it is already completed.
        workoutInstanceQueryBuilder.where()
                .eq("completed", true)
                .and()
                .le("day", currentWorkoutInstance.day)
                .and()
                .ne("localId", currentWorkoutInstance.localId);

        // Newest day first, and queryForFirst takes one row; among several instances on the same
        // day, which one is picked is not fixed by this order.
        workoutInstanceQueryBuilder.orderBy("day", false);
        WorkoutInstance latestWorkoutInstance = workoutInstanceQueryBuilder.queryForFirst();

        if(latestWorkoutInstance != null){
            // The earlier instance may not contain this exercise, in which case the lookup gives
            // null and the method falls through to an empty list.
            WorkoutInstanceExercise latestWorkoutInstanceExercise = WorkoutInstanceExerciseQueries.findUsingWorkoutInstanceAndExercise(context, currentExercise.localId, latestWorkoutInstance.localId);

            if(latestWorkoutInstanceExercise != null){
                return findForWorkoutInstanceExercise(context, latestWorkoutInstanceExercise);
            }
        }
        // An empty list rather than null, so callers can iterate without a check.
        return new ArrayList();
    }

    /**
     * localId here is the exercise id; sets from every workout instance on that exact day are
     * returned.
     */
    public static List<WorkoutInstanceExerciseSet> getHistoryForDayAndExercise(Context context, Integer localId, int day) throws SQLException{
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQuery = WorkoutInstanceQueries.getDao(context).queryBuilder();
        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQuery = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        workoutInstanceQuery.where().eq("day", day);
        workoutInstanceExerciseQuery.where().eq("exercise_id", localId);
        workoutInstanceExerciseQuery.join(workoutInstanceQuery);
        return getDao(context).queryBuilder().join(workoutInstanceExerciseQuery).query();
    }

    /**
     * Same as getHistoryForDayAndExercise, with the instance also limited to one workout id.
     */
    public static List<WorkoutInstanceExerciseSet> getHistoryForDayAndExerciseInWorkout(Context context, Integer localId, int day, Integer workoutId) throws SQLException{
        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQuery = WorkoutInstanceQueries.getDao(context).queryBuilder();
        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQuery = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        workoutInstanceQuery.where().eq("day", day).and().eq("workout_id", workoutId);
        workoutInstanceExerciseQuery.where().eq("exercise_id", localId);
        workoutInstanceExerciseQuery.join(workoutInstanceQuery);
        return getDao(context).queryBuilder().join(workoutInstanceExerciseQuery).query();
    }

    /**
     * Computes the largest saveTime over every set of one workout instance, letting the database
     * do the max.
     */
    public static Long findMaxSaveTimeForWorkoutInstance(Context context, int workoutInstanceId) throws SQLException{
        QueryBuilder<WorkoutInstanceExercise, Integer> workoutInstanceExerciseQueryBuilder = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();

        QueryBuilder<WorkoutInstance, Integer> workoutInstanceQueryBuilder = WorkoutInstanceQueries.getDao(context).queryBuilder();
        workoutInstanceQueryBuilder.where().eq("localId", workoutInstanceId);

        workoutInstanceExerciseQueryBuilder.join(workoutInstanceQueryBuilder);

        QueryBuilder<WorkoutInstanceExerciseSet, Integer> workoutInstanceExerciseSetQueryBuilder = getDao(context).queryBuilder();
        workoutInstanceExerciseSetQueryBuilder.join(workoutInstanceExerciseQueryBuilder);
        // selectRaw replaces the column list, so the prepared SQL returns a single value and not
        // set rows.
        workoutInstanceExerciseSetQueryBuilder.selectRaw("max(saveTime)");

        // queryRawValue reads the first column of the first row as a long.
        return getDao(context).queryRawValue(workoutInstanceExerciseSetQueryBuilder.prepareStatementString());
    }

    public static boolean atLeastOne(Context context) throws SQLException{
        // countOf runs a COUNT over the whole table, without loading rows.
        long numOfRows = getDao(context).countOf();
        return (numOfRows > 0);
    }

    /**
     * Sets both columns on the row with this localId in one UPDATE and returns the number of rows
     * changed: 1 when found, 0 otherwise; no broadcast is sent.
     */
    public static int updateServerId(Context context, int localId, int serverId, long updatedAt) throws SQLException{
        new StringBuilder("updateServerId : localId = ").append(localId).append(" serverId = ").append(serverId)
                .append(" updatedAt = ").append(updatedAt);
        UpdateBuilder<WorkoutInstanceExerciseSet, Integer> ub = getDao(context).updateBuilder();
        ub.where().eq("localId", localId);
        // Writing the given time into updateTime means a later stale check whose threshold is at
        // or after updatedAt will not return this row.
        ub.updateColumnValue("updateTime", updatedAt);
        ub.updateColumnValue("serverId", serverId);
        return ub.update();
    }

    /**
     * Counts what getStaleWorkoutInstanceExerciseSets would return, with the same strict
     * comparison, but the count is done in SQL.
     */
    public static long getStaleSetsCount(Context context, Long updateTime) throws SQLException{
        return getDao(context)
                .queryBuilder()
                .where()
                .gt("updateTime", updateTime)
                .countOf();
    }

    /**
     * Volume is the sum of weightRaw times reps per muscle group over instances whose day is in
     * the inclusive range; for example, three sets of 50 times 10 give 1500. Unlike
     * getTotalVolume, this version does not check completion.
     */
    public static LinkedHashMap<MuscleGroup,Float> getMuscleGroupDistribution(Context context, int fromDate, int toDate) throws SQLException{
        String query = "SELECT   e.muscleGroup, sum(wies.weightRaw * wies.reps) as volume" +
                " FROM   workoutinstanceexerciseset wies, workoutinstanceexercise wie, workoutinstance wi, exercise e" +
                " WHERE   wies.workoutInstanceExercise_id = wie.localId" +
                "   AND  wie.workoutInstance_id = wi.localId" +
                "   AND  wie.exercise_id = e.localId" +
                "   AND  wi.day BETWEEN ? AND ?" +
                " GROUP BY   1" +
                " ORDER BY   2 DESC;";

        // The two column types tell ORMLite to return each row as an Integer and a Float; the day
        // bounds are passed as strings and bound to the two placeholders.
        GenericRawResults rawResults = getDao(context).queryRaw(query, new DataType[]{DataType.INTEGER, DataType.FLOAT},
                String.valueOf(fromDate), String.valueOf(toDate));

        // A LinkedHashMap keeps the descending-volume order that the SQL produced.
        LinkedHashMap<MuscleGroup, Float> muscleGroupDistribution = new LinkedHashMap<MuscleGroup, Float>();

        for(Object[] res : (GenericRawResults<Object[]>)rawResults){
            // The muscle group column is read as an integer and used as an enum ordinal, so it
            // must be within MuscleGroup.values(); for example, rows (2, 500.0) and (0, 300.0)
            // give values()[2] → 500 followed by values()[0] → 300.
            int muscleGroupOrdinal = (Integer) res[0];
            float volume = (Float) res[1];

            muscleGroupDistribution.put(MuscleGroup.values()[muscleGroupOrdinal], volume);
        }

        // Closing releases the database cursor behind the raw results, and it must come after the
        // loop has read every row.
        rawResults.close();

        return muscleGroupDistribution;
    }

    /**
     * Same volume breakdown as the range version, restricted to a single workout instance by its
     * localId.
     */
    public static LinkedHashMap<MuscleGroup,Float> getMuscleGroupDistribution(Context context, Integer workoutInstanceLocalId) throws SQLException{
        String query = "SELECT   e.muscleGroup, sum(wies.weightRaw * wies.reps) as volume" +
                " FROM   workoutinstanceexerciseset wies, workoutinstanceexercise wie, workoutinstance wi, exercise e" +
                " WHERE   wies.workoutInstanceExercise_id = wie.localId" +
                "   AND  wie.workoutInstance_id = wi.localId" +
                "   AND  wie.exercise_id = e.localId" +
                "   AND  wi.localId = ?" +
                " GROUP BY   1" +
                " ORDER BY   2 DESC;";

        // The single placeholder is bound to the instance id as a string.
        GenericRawResults rawResults = getDao(context).queryRaw(query, new DataType[]{DataType.INTEGER, DataType.FLOAT},
                String.valueOf(workoutInstanceLocalId));

        LinkedHashMap<MuscleGroup, Float> muscleGroupDistribution = new LinkedHashMap<MuscleGroup, Float>();

        // Same ordinal-to-enum mapping and order as the range version.
        for(Object[] res : (GenericRawResults<Object[]>)rawResults){
            int muscleGroupOrdinal = (Integer) res[0];
            float volume = (Float) res[1];

            muscleGroupDistribution.put(MuscleGroup.values()[muscleGroupOrdinal], volume);
        }

        // Closes the cursor once the rows have been copied into the map.
        rawResults.close();

        return muscleGroupDistribution;
    }

    /**
     * Sums weightRaw times reps over completed instances only, within an inclusive day range
     * written as two comparisons.
     */
    public static float getTotalVolume(Context context, int fromDate, int toDate) throws SQLException{
        String query = "SELECT   sum(wies.weightRaw * wies.reps) as volume" +
                " FROM   workoutinstanceexerciseset wies, workoutinstanceexercise wie, workoutinstance wi, exercise e" +
                " WHERE   wies.workoutInstanceExercise_id = wie.localId" +
                "   AND  wie.workoutInstance_id = wi.localId" +
                "   AND  wie.exercise_id = e.localId" +
                "   AND  wi.completed = 1" +
                "   AND  wi.day >= ?" +
                "   AND  wi.day <= ? ;";

        // Declared outside the try so that the finally block can close it even when the query
        // throws.
        GenericRawResults<Object[]> rawResults = null;
        float totalVolume = 0;

        try {
            rawResults = getDao(context).queryRaw(query, new DataType[]{DataType.FLOAT},
                    String.valueOf(fromDate), String.valueOf(toDate));

            // The aggregate yields a single row, so only the first is read and the loop breaks at
            // once.
            for (Object[] res : rawResults) {
                totalVolume = (Float) res[0];
                break;
            }
        }catch(SQLException ex){
            // a failed query counts as zero volume
            totalVolume = 0;
        }finally{
            // The null check covers the case where queryRaw threw before any results existed.
            if(rawResults != null)
                rawResults.close();
        }

        return totalVolume;
    }
}
