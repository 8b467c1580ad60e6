/*
 * Static data-access helpers for Exercise rows, each working through an ORMLite DAO taken from the
 * DatabaseHelper singleton. They cover lookups by local or server id, filtered catalog searches,
 * joins through the workout, workout-instance and related-exercise tables, and sync support. Saves
 * and creates stamp updateTime with the current millis, so getStaleExercises can later find them
 * by comparing against a last-sync time. The create, removal and delete methods send a local
 * "EXERCISE_TABLE" broadcast. The delete methods also hand the removed id to the workout-exercise,
 * exercise-media and workout-instance-exercise query classes.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.RelatedExercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ExerciseQueries {

    private static final String TAG = "ExerciseQueries";
    /**
     * Column names used in where clauses; they must match the column names ORMLite maps for the
     * Exercise fields, or the queries fail with SQLException.
     */
    private static final String COLM_SERVER_ID = "serverId";
    private static final String COLM_MUSCLE_GROUP = "muscleGroup";
    private static final String COLM_GLOBAL = "global";

    /**
     * Pairs a workout's WorkoutExercise link row with the Exercise it points to; only
     * getWorkoutExerciseExercisesInWorkout builds these.
     */
    public static class WorkoutExerciseExercise {
        public final WorkoutExercise workoutExercise;
        public final Exercise exercise;

        public WorkoutExerciseExercise(WorkoutExercise workoutExercise, Exercise exercise) {
            this.workoutExercise = workoutExercise;
            this.exercise = exercise;
        }
    }

    /**
     * Returns the first row whose serverId equals the argument, or null when none matches; if
     * several rows share the id, which one comes first depends on database order.
     */
    public static Exercise findExerciseForServerId(Context context, Integer serverId)
            throws SQLException {
        Dao<Exercise, Integer> dao = getDao(context);
        final Where<Exercise, Integer> exerciseIntegerWhere = dao.queryBuilder()
                .where()
                .eq(COLM_SERVER_ID, serverId);
        List<Exercise> results = exerciseIntegerWhere
                .query();

        if (results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    /**
     * Primary-key lookup; the DAO gives null when no row has this localId.
     */
    public static Exercise findExerciseForLocalId(Context context, Integer localId) throws
            SQLException {
        Dao<Exercise, Integer> dao = getDao(context);
        return dao.queryForId(localId);
    }

    /**
     * Matches with SQL IN on localId; ids with no row are simply absent from the result, and the
     * result is in database order, not the order of localIds.
     */
    public static List<Exercise> findExercisesForLocalIds(Context context, List<Integer> localIds) throws
            SQLException {
        Dao<Exercise, Integer> dao = getDao(context);
        return dao.queryBuilder().where().in("localId", localIds).query();
    }

    /**
     * Every exercise, global or not, sorted ascending by name.
     */
    public static List<Exercise> all(Context context) throws SQLException {
        Dao<Exercise, Integer> exercises = getDao(context);
        return exercises.queryBuilder().orderBy("name", true).query();
    }

    /**
     * Builds one name-ordered query: the server-id exclusion clause first, then each non-null
     * filter joined to it with and().
     */
    public static List<Exercise> find(Context context, MuscleGroup muscleGroup, Equipment equipment, boolean createdByMe) throws SQLException {
        Dao<Exercise, Integer> dao = getDao(context);
        QueryBuilder<Exercise, Integer> qb = dao.queryBuilder();
        qb.orderBy("name", true);
        Where<Exercise, Integer> exerciseIntegerWhere = qb.where();

        boolean filterOutEquipment = equipment != null;
        boolean filterOutMuscleGroup = muscleGroup != null;

        List<Integer> currentlyBuggedServerIds = Arrays.asList(2550, 110410, 154663, 76860, 110403, 2420, 2424, 154690, 110432, 24784, 2607, 24782, 2404);

        // these server exercises are left out of every result
        exerciseIntegerWhere.isNull(COLM_SERVER_ID).or().notIn(COLM_SERVER_ID, currentlyBuggedServerIds);

        // createdByMe keeps only rows with global false; a null muscleGroup or equipment means
        // that filter is skipped, so with no filters only the exclusion applies.
        if (createdByMe || filterOutMuscleGroup || filterOutEquipment) {
            if (createdByMe) {
                exerciseIntegerWhere.and().eq(COLM_GLOBAL, false);
            }

            if (filterOutMuscleGroup) {
                exerciseIntegerWhere.and().eq("muscleGroup",
                        muscleGroup);
            }

            if (filterOutEquipment) {
                exerciseIntegerWhere.and().eq("equipment",
                        equipment);
            }
            return exerciseIntegerWhere.query();
        } else {
            return exerciseIntegerWhere.query();
        }
    }

    /**
     * Every method here gets its DAO through this call, so all of them share the database that
     * DatabaseHelper.getInstance returns.
     */
    public static Dao<Exercise, Integer> getDao(Context context) throws SQLException {
        return DatabaseHelper.getInstance(context).getDao(Exercise.class);
    }

    /**
     * Stamps updateTime before writing so the row counts as changed for getStaleExercises; unlike
     * the create methods, this sends no broadcast.
     */
    public static void save(Context context, Exercise exercise) throws SQLException {
        exercise.updateTime = System.currentTimeMillis();
        getDao(context).createOrUpdate(exercise);
    }

    /**
     * Deletes the exercises that have a server id not among the given exercises and whose global flag matches.
     * @param context
     * @param exercisesFromServer
     * @throws SQLException
     */
    public static void removeExercisesNoLongerInServer(Context context, List<Exercise> exercisesFromServer, boolean global) throws SQLException {
        Dao<Exercise, Integer> exerciseDao = getDao(context);
        // Collects the server ids of the incoming list; these are the rows to keep.
        List<Integer> serverIds = new ArrayList<Integer>();
        for (Exercise exercise : exercisesFromServer) {
            serverIds.add(exercise.serverId);
        }

        // Rows with a null serverId are never selected, so exercises created locally and not yet
        // uploaded survive; the global argument limits removal to one side, e.g. syncing the
        // global catalog leaves the user's own exercises alone.
        List<Exercise> exercisesToRemove = exerciseDao.queryBuilder().where().notIn("serverId", serverIds).and().isNotNull("serverId").and()
                .eq("global", global).query();
        // Deletes one at a time through delete() so the dependent workout, media and instance rows
        // are cleaned for each id; each call also sends its own broadcast before the final one
        // below.
        for (Exercise exercise : exercisesToRemove) {
            delete(context, exercise);
        }
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
    }

    /**
     * Inner join of Exercise with the WorkoutExercise rows of this workout, ordered by their
     * displayOrder; an exercise linked twice appears twice.
     */
    public static List<Exercise> getExercisesInWorkout(Context context, Integer workoutLocalId) throws SQLException {
        final Dao<WorkoutExercise, Integer> workoutExerciseDao = WorkoutExerciseQueries
                .getDao(context);
        final QueryBuilder<WorkoutExercise, Integer> qbLeft = workoutExerciseDao.queryBuilder();
        qbLeft.where().eq("workout_id", workoutLocalId);
        qbLeft.orderBy("displayOrder", true);

        final Dao<Exercise, Integer> dao = getDao(context);
        final QueryBuilder<Exercise, Integer> qb = dao.queryBuilder();

        return qb.join(qbLeft).query();
    }

    /**
     * The given id is matched against parentExercise_id, and a subquery selecting childExercise_id
     * feeds the IN clause, so the result is the child exercises of that parent.
     */
    public static List<Exercise> getRelatedExercisesForId(Context context, Integer workoutLocalId)
            throws SQLException {
        final Dao<Exercise, Integer> dao = getDao(context);
        final Dao<RelatedExercise, Integer> right = RelatedExerciseQueries
                .getDao(context);
        final QueryBuilder<RelatedExercise, Integer> qbRight = right.queryBuilder();
        qbRight.where().eq("parentExercise_id", workoutLocalId);
        qbRight.selectColumns("childExercise_id");
        return dao.queryBuilder().where().in("localId", qbRight).query();
    }

    public static List<WorkoutExerciseExercise> getWorkoutExerciseExercisesInWorkout(Context context, Integer workoutLocalId) throws SQLException {
        final Dao<Exercise, Integer> dao = getDao(context);
        final Dao<WorkoutExercise, Integer> workoutExerciseDao = WorkoutExerciseQueries
                .getDao(context);
        final QueryBuilder<WorkoutExercise, Integer> qbRight = workoutExerciseDao.queryBuilder();
        qbRight.where().eq("workout_id", workoutLocalId);
        qbRight.orderBy("displayOrder", true);

        // Runs the link-row query once to build the lookup map, then reuses the same builder as
        // the join below.
        List<WorkoutExercise> workoutExercises = qbRight.query();
        HashMap<Integer, WorkoutExercise> workoutExerciseHashMap = new HashMap<Integer, WorkoutExercise>();
        for (WorkoutExercise workoutExercise : workoutExercises) {
            // Keyed by exercise localId; if an exercise is linked twice, the later row in
            // displayOrder overwrites the earlier, so every pair for that exercise carries the
            // same WorkoutExercise.
            workoutExerciseHashMap.put(workoutExercise.exercise.localId, workoutExercise);
        }

        List<Exercise> exercises = dao.queryBuilder().join(qbRight).query();

        List<WorkoutExerciseExercise> workoutExerciseExercises = new ArrayList<WorkoutExerciseExercise>(exercises.size());

        for (Exercise exercise : exercises) {
            // Pairs each joined exercise with its link row from the map, keeping the join's
            // displayOrder sequence.
            WorkoutExerciseExercise workoutExerciseExercise = new WorkoutExerciseExercise(workoutExerciseHashMap.get(exercise.localId), exercise);
            workoutExerciseExercises.add(workoutExerciseExercise);
        }

        return workoutExerciseExercises;
    }

    /**
     * Builds the same displayOrder-sorted join as getExercisesInWorkout.
     */
    public static List<Exercise> getExercisesInWorkoutOrderByDisplayOrder(Context context, Integer workoutLocalId) throws SQLException {
        final Dao<Exercise, Integer> dao = getDao(context);
        final Dao<WorkoutExercise, Integer> workoutExerciseDao = WorkoutExerciseQueries
                .getDao(context);
        final QueryBuilder<WorkoutExercise, Integer> qbRight = workoutExerciseDao.queryBuilder();
        qbRight.where().eq("workout_id", workoutLocalId);
        qbRight.orderBy("displayOrder", true);
        return dao.queryBuilder().join(qbRight).query();
    }

    /**
     * A fresh Where with no clauses; callers must add at least one before querying.
     */
    private static Where<Exercise, Integer> getBaseQuery(Context context) throws SQLException {
        final Dao<Exercise, Integer> dao = ExerciseQueries
                .getDao(context);
        return dao.queryBuilder().where();
    }

    /**
     * "My" exercises are those not global or never given a server id; returning the Where lets
     * callers add more clauses or query it directly.
     */
    public static Where<Exercise, Integer> getMyExercisesQuery(Context context) throws SQLException {
        return getBaseQuery(context).eq(COLM_GLOBAL, false).or().isNull(COLM_SERVER_ID);
    }

    public static List<Exercise> getMyExercises(Context context) throws SQLException {
        return getMyExercisesQuery(context).query();
    }

    /**
     * Appends a muscle-group equality straight onto the given Where without adding and() or or();
     * raw types are used, so any entity's Where is accepted.
     */
    public static Where getFilter(Where whereExercise, MuscleGroup muscleGroup) throws SQLException {
        return whereExercise
                .eq(COLM_MUSCLE_GROUP, muscleGroup);
    }

    /**
     * Inner join of the workout's link rows with exercises of that muscle group; no ordering is
     * applied.
     */
    public static List<Exercise> getExercisesForMuscleGroupInWorkout(Context context, MuscleGroup muscleGroup, Integer workoutLocalId) throws SQLException {
        final Dao<Exercise, Integer> dao = getDao(context);

        final Dao<WorkoutExercise, Integer> wor = WorkoutExerciseQueries.getDao(context);
        final QueryBuilder<WorkoutExercise, Integer> qb = wor.queryBuilder();
        qb.where().eq("workout_id", workoutLocalId);

        final QueryBuilder<Exercise, Integer> qb1 = dao.queryBuilder();
        qb1.where().eq(COLM_MUSCLE_GROUP, muscleGroup);

        // this could return an empty list if someone were to change muscle group to something else after adding exercise to the workout
        return qb1.join(qb).query();
    }

    /**
     * Returns one exercise per WorkoutInstanceExercise row of the instance through an inner join,
     * so repeats are possible.
     */
    public static List<Exercise> findExercisesForWorkoutInstance(Context context, Integer workoutInstanceLocalId) throws SQLException {
        Dao<Exercise, Integer> dao = getDao(context);
        final QueryBuilder<Exercise, Integer> qb = dao.queryBuilder();
        final QueryBuilder<WorkoutInstanceExercise, Integer> qb2 = WorkoutInstanceExerciseQueries
                .getDao(context).queryBuilder();
        qb2.where().eq("workoutInstance_id", workoutInstanceLocalId);
        return qb.join(qb2).query();
    }

    public static Exercise createOrSaveExercise(Context context, int exerciseId, String name,
                                                String description, MuscleGroup muscleGroup, Equipment equipment) throws SQLException {
        final Dao<Exercise, Integer> exerciseDao = ExerciseQueries
                .getDao(context);
        // exerciseId is treated as a local id; when no row has it, a new Exercise is made and
        // placed last in display order.
        Exercise exercise = findExerciseForLocalId(context, exerciseId);
        if (exercise == null) {
            exercise = new Exercise();
            QueryBuilder<Exercise, Integer> qb = exerciseDao.queryBuilder();
            qb.selectRaw("max(displayOrder)");
            long maxDisplayOrder = exerciseDao.queryRawValue(qb.prepareStatementString());
            // One past the current maximum, e.g. a largest displayOrder of 7 gives the new
            // exercise 8.
            int newDisplayOrder = (int) (maxDisplayOrder + 1);
            exercise.displayOrder = newDisplayOrder;
        }
        exercise.name = name;
        exercise.muscleGroup = muscleGroup;
        exercise.description = description;
        exercise.equipment = equipment;
        exercise.global = false; // MyExercises will always be mine
        exercise.updateTime = System.currentTimeMillis();

        // createOrUpdate inserts when the id is new and updates otherwise, so the same call serves
        // both paths.
        exerciseDao.createOrUpdate(exercise);
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
        return exercise;
    }

    /**
     * Every call reassigns displayOrder to one past the maximum, even for an existing row: with a
     * maximum of 12, an exercise already at 12 moves to 13 and any other moves to 13 as well.
     */
    public static Exercise createOrUpdate(Context context, Exercise exercise) throws SQLException {
        Dao<Exercise, Integer> exerciseDao = ExerciseQueries.getDao(context);
        QueryBuilder<Exercise, Integer> qb = exerciseDao.queryBuilder();
        qb.selectRaw("max(displayOrder)");
        long maxDisplayOrder = exerciseDao.queryRawValue(qb.prepareStatementString());
        exercise.displayOrder = (int) (maxDisplayOrder + 1);
        exercise.global = false;
        exercise.updateTime = System.currentTimeMillis();
        exerciseDao.createOrUpdate(exercise);
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
        return exercise;
    }

    /**
     * Marks the given object as user-owned and writes it; displayOrder is untouched and no
     * broadcast is sent, and the same object is returned.
     */
    public static Exercise copyToMyExercises(Context context, Exercise exercise) throws SQLException {
        exercise.updateTime = System.currentTimeMillis();
        exercise.global = false;
        ExerciseQueries.getDao(context).createOrUpdate(exercise);
        return exercise;
    }

    /**
     * Deletes the row, broadcasts, then passes the id to the three query classes for their
     * cleanup; listeners therefore receive the broadcast before that cleanup has run.
     */
    public static void deleteById(Context context, Integer exerciseId) throws SQLException {
        getDao(context).deleteById(exerciseId);
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
        WorkoutExerciseQueries.deleteWhereExerciseIsNull(context, exerciseId);
        ExerciseMediaQueries.deleteWhereExerciseIsNull(context, exerciseId);
        WorkoutInstanceExerciseQueries.deleteWhereExerciseIsNull(context, exerciseId);
    }

    public static int deleteIds(Context context, List<Integer> exerciseIds) throws
            SQLException {
        // count is the number of exercise rows the DAO reports as deleted; the dependent cleanup
        // does not add to it.
        int count = getDao(context).deleteIds(exerciseIds);
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
        WorkoutExerciseQueries.deleteWhereExercisesAreNull(context, exerciseIds);
        ExerciseMediaQueries.deleteWhereExercisesAreNull(context, exerciseIds);
        WorkoutInstanceExerciseQueries.deleteWhereExercisesAreNull(context, exerciseIds);
        return count;
    }

    public static void delete(Context context, Exercise exercise) throws SQLException {
        getDao(context).delete(exercise);
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
        WorkoutExerciseQueries.deleteWhereExerciseIsNull(context, exercise.localId);
        ExerciseMediaQueries.deleteWhereExerciseIsNull(context, exercise.localId);
        WorkoutInstanceExerciseQueries.deleteWhereExerciseIsNull(context, exercise.localId);
    }

    /**
     * Non-global rows changed after the given time, i.e. the user's exercises still to upload.
     */
    public static List<Exercise> getStaleExercises(Context context, Long updateTime) throws SQLException {
        final Dao<Exercise, Integer> dao = getDao(context);
        final List<Exercise> staleExercises = dao.queryBuilder().where()
                .gt("updateTime", updateTime)
                .and().eq(COLM_GLOBAL, false)
                .query();

        return staleExercises;
    }

    /**
     * Counts every row with a later updateTime, global or not, so it can exceed
     * getStaleExercises(...).size().
     */
    public static long getStaleExercisesCount(Context context, Long updateTime) throws SQLException {
        final Dao<Exercise, Integer> dao = getDao(context);
        final long count = dao.queryBuilder().where()
                .gt("updateTime", updateTime)
                .countOf();
        return count;
    }

    /**
     * Non-global exercises in ascending displayOrder, the order the create methods assign.
     */
    public static List<Exercise> getMyExercisesByDisplayOrder(Context context) throws
            SQLException {
        QueryBuilder<Exercise, Integer> qb = getDao(context).queryBuilder();
        qb.where().eq(COLM_GLOBAL, false);
        qb.orderBy("displayOrder", true);
        return qb.query();
    }

    /**
     * Counts non-global exercises whose name starts with the given text; SQL LIKE treats any % or
     * _ inside name as a wildcard.
     */
    public static int findForName(Context context, String name) throws SQLException {
        Dao<Exercise, Integer> dao = getDao(context);
        List<Exercise> results = dao.queryBuilder().where()
                .like("name", name + "%")
                .and().eq(COLM_GLOBAL, false)
                .query();
        return results.size();
    }

    /**
     * Chains inner joins Workout to WorkoutInstance to WorkoutInstanceExercise to the chosen
     * Exercise and to WorkoutInstanceExerciseSet, so only instance exercises with at least one set
     * count; groupBy on localId returns each workout once.
     */
    public static List<Workout> findWorkoutsForInstancesUsingExercise(Context context, int id) throws SQLException {
        final QueryBuilder<Exercise, Integer> qb = getDao(context).queryBuilder();

        final QueryBuilder<Workout, Integer> qb1 = WorkoutQueries .getDao(context).queryBuilder();
        final QueryBuilder<WorkoutInstance, Integer> qb2 = WorkoutInstanceQueries.getDao(context).queryBuilder();
        final QueryBuilder<WorkoutInstanceExercise, Integer> qb3 = WorkoutInstanceExerciseQueries.getDao(context).queryBuilder();
        final QueryBuilder<WorkoutInstanceExerciseSet, Integer> qb4 = WorkoutInstanceExerciseSetQueries.getDao(context).queryBuilder();

        qb.where().eq("localId", id);

        qb3.join(qb); // WIE to Exercise
        qb3.join(qb4); // WIE to WIES
        qb2.join(qb3); // WI to WIE
        return qb1.join(qb2).groupBy("localId").query();
    }

    /**
     * Stores the server's id and the server's timestamp rather than the local clock; returns the
     * number of rows updated, 0 when no row has this localId.
     */
    public static int updateServerId(Context context, int exerciseId, int serverId, long lastUpdatedAtServer) throws SQLException {
        UpdateBuilder<Exercise, Integer> exerciseDao = getDao(context).updateBuilder();
        final Where<Exercise, Integer> exerciseWhere = exerciseDao.where();
        exerciseWhere.eq("localId", exerciseId);
        exerciseDao.updateColumnValue("updateTime", lastUpdatedAtServer);
        exerciseDao.updateColumnValue("serverId", serverId);

        return exerciseDao.update();
    }
}
