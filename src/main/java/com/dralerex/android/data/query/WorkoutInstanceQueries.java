/*
 * Reads and writes WorkoutInstance rows through an ORMLite DAO that each call fetches again from
 * the shared DatabaseHelper. Most writes set updateTime to the current clock. The stale-row
 * queries compare updateTime with a last sync time to find rows changed since then. Most writes
 * also send a local broadcast tagged WORKOUT_INSTANCE_TABLE so listeners can reload. Deleting
 * instances by object or id also removes their exercise rows through
 * WorkoutInstanceExerciseQueries. Days are int values from DateHelper, filtered and sorted as
 * plain numbers, and displayOrder gives each row a position, with new rows placed after the
 * current maximum.
 */
package com.dralerex.android.data.query;

import android.content.Context;
import android.util.Log;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DateHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.ui.views.WorkoutInstanceItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class WorkoutInstanceQueries
{
	/**
	 * Log tag taken from the class name, used by every Log.d call below.
	 */
	private static final String TAG = WorkoutInstanceQueries.class.getSimpleName();
	
	/**
	 * Every method here goes through this, so each call asks the DatabaseHelper singleton for the
	 * DAO rather than caching it in a field.
	 */
	public static Dao<WorkoutInstance, Integer> getDao( Context context ) throws SQLException {
		return DatabaseHelper.getInstance( context ).getDao( WorkoutInstance.class );
	}
	
	public static void save( final Context context, WorkoutInstance workoutInstance ) throws SQLException {
		Log.d( TAG, "save workoutInstance = " + workoutInstance.toFullString() );
		// Setting the timestamp before the write means the stored row counts as changed for
		// getStaleWorkoutInstances until the next sync time passes it.
		workoutInstance.updateTime = System.currentTimeMillis();
		// createOrUpdate inserts when the id is unknown and updates otherwise, so one call serves
		// both new and edited instances.
		getDao( context ).createOrUpdate( workoutInstance );
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}
	
	/**
	 * Two paths: a scheduled instance renames every row of its schedule, and an unscheduled one
	 * writes the whole object. Only the scheduled path sets count, so the unscheduled path returns
	 * 0 even after a successful write.
	 */
	public static int update( final Context context, WorkoutInstance workoutInstance ) throws SQLException {
		Log.d( TAG, "update workoutInstance = " + workoutInstance.toFullString() );
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		long now = System.currentTimeMillis();
		int count = 0;
		if( workoutInstance.schedule != null ) {
			UpdateBuilder<WorkoutInstance, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue( "name",      workoutInstance.name );
			updateBuilder.updateColumnValue( "updateTime", now );
			// Matches on the schedule's localId, so every instance sharing that schedule gets the
			// same name and timestamp, not just this object.
			updateBuilder.where().eq( "schedule_id", workoutInstance.schedule.localId );
			count = dao.update( updateBuilder.prepare() );
		} else {
			workoutInstance.updateTime = now;
			dao.update( workoutInstance );
		}
		
		
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
		// Number of rows the schedule-wide update touched, or 0 when the instance had no schedule.
		return count;
	}
	
	/**
	 * Returns whichever row the database yields first for this workout, with no ordering applied,
	 * or null when none exists.
	 */
	public static WorkoutInstance findByWorkout( Context context, Integer workoutLocalId ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		QueryBuilder<WorkoutInstance, Integer> builder = dao.queryBuilder();
		Where<WorkoutInstance, Integer> where = builder.where();
		where.eq( "workout_id", workoutLocalId );
		return where.queryForFirst();
	}
	
	/**
	 * Rows are sorted by day ascending and filtered to today or later, so the first row is the
	 * nearest upcoming instance. For today = 10 and days 8, 12 and 15, it returns the instance on
	 * day 12.
	 */
	public static WorkoutInstance findLatestByWorkout( Context context, Integer workoutLocalId ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		QueryBuilder<WorkoutInstance, Integer> builder = dao.queryBuilder();
		Where<WorkoutInstance, Integer> where = builder.orderBy( "day", true )
													   .where()
													   .ge( "day", DateHelper.today() )
													   .and()
													   .eq( "workout_id", workoutLocalId );
		return where.queryForFirst();
	}
	
	/**
	 * Sorted first by day and then by displayOrder, so instances on the same day keep their
	 * user-set order.
	 */
	public static List<WorkoutInstance> findAllWorkoutInstances( Context context ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		return dao.queryBuilder().orderBy( "day", true )
								 .orderBy( "displayOrder", true )
								 .query();
	}
	
	public static List<Integer> findAllWorkoutInstancesDays( Context context ) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		// Raw SQL with a row mapper that parses the single day column, giving each distinct day
		// once in ascending order.
		GenericRawResults<Integer> results = dao.queryRaw( "select distinct day from WorkoutInstance order by day",
														   new RawRowMapper<Integer>() {
															@Override
															public Integer mapRow( String[] columnNames, String[] resultColumns ) {
																return Integer.parseInt( resultColumns[0] );
															}} );
		list.addAll( results.getResults() );
		// Closing releases the underlying cursor; the results were already copied into the list,
		// so closing here loses nothing.
		results.close();
		return list;
	}
	
	/**
	 * Selects and returns a list of distinct dates that have one or more workout instances between 
	 * 'start' and 'end', inclusive.
	 */
	public static List<Integer> findAllWorkoutInstancesDaysBetween( final Context context, final int start, final int end ) throws SQLException {
		List<Integer> list = new ArrayList<Integer>();
		
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		// The bounds are concatenated straight into the SQL as ints, and SQL BETWEEN includes both
		// ends. For start 5 and end 9, days 5 and 9 are both returned. No ORDER BY is given here,
		// unlike the unbounded variant above.
		GenericRawResults<Integer> results = dao.queryRaw( "select distinct day from WorkoutInstance where day between " + start + " and " + end, new RawRowMapper<Integer>() {
															@Override
															public Integer mapRow( String[] columnNames, String[] resultColumns ) {
																return Integer.parseInt( resultColumns[0] );
															}} );
		list.addAll( results.getResults() );
		results.close();
		return list;
	}
	
	/**
	 * Both conditions must hold, so completed instances on the day are excluded.
	 */
	public static List<WorkoutInstance> findIncompleteForDay( Context context, int day ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		Where<WorkoutInstance,Integer> where = dao.queryBuilder().where();
		return where.eq( "day", day ).and().
					 eq( "completed", false ).query();
	}
	
	public static WorkoutInstance findWorkoutInstanceForServerId( Context context, Integer serverId ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		List<WorkoutInstance> items = dao.queryBuilder().where().eq( "serverId", serverId ).query();
		// Returns the first match, or null when no row carries this serverId.
		return ( items.size() > 0 ) ? items.get( 0 ) : null ;
	}
	
	/**
	 * Deletes local rows whose serverId is set but missing from the given server list. Rows never
	 * synced keep a null serverId and survive because of the isNotNull condition.
	 */
	public static void removeWorkoutInstancesNoLongerInServer( Context context, List<WorkoutInstance> workoutInstances ) throws SQLException {
		Log.d( TAG, "removeWorkoutInstancesNoLongerInServer workoutInstances = " + Arrays.toString( workoutInstances.toArray() ) );
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		List<Integer> serverIds = new ArrayList<Integer>();
		for( WorkoutInstance e : workoutInstances ) {
			serverIds.add( e.serverId );
		}
		Where<WorkoutInstance,Integer> where = dao.queryBuilder().where();
		List<WorkoutInstance> noLongerInServerInstances = where.notIn( "serverId", serverIds ).
																and().isNotNull( "serverId" ).query();
		// The delete runs only when something matched, but the broadcast below fires either way.
		if ( noLongerInServerInstances.size() > 0 ) {
			dao.delete( noLongerInServerInstances );
		}
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}
	
	/**
	 * No ordering is applied, unlike the display-order variant below.
	 */
	public static List<WorkoutInstance> findAllWorkoutInstancesForDay( Context context, int day ) throws SQLException {
		return getDao( context ).queryBuilder().where().eq( "day", day ).query();
	}
	
	public static List<WorkoutInstance> findAllWorkoutInstancesForDayByDisplayOrder( Context context, int day ) throws SQLException {
		QueryBuilder<WorkoutInstance, Integer> builder = getDao( context ).queryBuilder();
		Where<WorkoutInstance,Integer> where = builder.where().eq( "day", day );
		where.query();
		// The orderBy is added on the same builder that owns the where clause, so the final query
		// keeps the day filter and sorts by displayOrder.
		builder.orderBy( "displayOrder", true );
		
		return builder.query();
	}
	
	public static WorkoutInstance findForLocalId( Context context, int id ) throws SQLException {
		return getDao( context ).queryForId( id );
	}
	
	/**
	 * Builds a single IN query over the given localIds; ids with no matching row are simply absent
	 * from the result.
	 */
	public static List<WorkoutInstance> findWorkoutInstancesForLocalIds( Context context, List<Integer> ids ) throws SQLException {
		return getDao( context ).queryBuilder().where().
										  in( "localId", ids ).
										  query();
	}
	
	/**
	 * The new instance copies the workout's name and is placed after every existing instance. If
	 * the largest displayOrder is 7, it gets 8. save then stamps updateTime and broadcasts.
	 */
	public static WorkoutInstance create( Context context, int dateInt, int workoutId ) throws SQLException {
		Log.d( TAG, "create day = " + dateInt + " workoutId = " + workoutId );
		
		WorkoutInstance workoutInstance = new WorkoutInstance();
		Workout workout = WorkoutQueries.findWorkoutForLocalId( context, workoutId );
		workoutInstance.day = dateInt;
		workoutInstance.workout = workout;
		workoutInstance.name = workout.name;

		QueryBuilder<WorkoutInstance, Integer> builder = getDao( context ).queryBuilder();
		builder.selectRaw( "max(displayOrder)" );
		// The max is read as a raw long value and incremented, the same computation
		// getMaxDisplayOrder performs.
		int maxDisplayOrder = (int) (getDao( context ).queryRawValue( builder.prepareStatementString() ) + 1 );
		
		workoutInstance.displayOrder = maxDisplayOrder;
		save( context, workoutInstance );
		return workoutInstance;
	}
	
	/**
	 * Remove workout instances for the workout that are not started yet
	 */
	public static void removeWhereNotStartedAndWorkoutIsDeleted( Context context, Integer workoutId ) throws SQLException {
		Log.d( TAG, "removeWhereNotStartedAndWorkoutIsDeleted workoutId = " + workoutId );
		DeleteBuilder<WorkoutInstance, Integer> deleteBuilder = getDao( context ).deleteBuilder();
		// An instance counts as not started when its started column equals 0. Instances already
		// started are kept even though their workout is gone.
		deleteBuilder.where().eq( "workout_id", workoutId ).and().
							  eq( "started", 0L );
		deleteBuilder.delete();
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}
	
	/**
	 * Remove workout instances for the workouts that are not started yet
	 */
	public static void removeWhereNotStartedAndWorkoutsAreDeleted( Context context, List<Integer> workoutIds ) throws SQLException {
		Log.d( TAG, "removeWhereNotStartedAndWorkoutsAreDeleted workoutIds = " + Arrays.toString( workoutIds.toArray() ) );
		DeleteBuilder<WorkoutInstance, Integer> deleteBuilder = getDao( context ).deleteBuilder();
		// Same rule as the single-workout version, applied to every id in the list with one IN
		// delete.
		deleteBuilder.where().in( "workout_id", workoutIds ).and().
							  eq( "started", 0L );
		deleteBuilder.delete();
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}
	
	/**
	 * Get workout instances that are scheduled in the given schedule today or in the future
	 */
	public static List<WorkoutInstance> findForScheduleInFuture( Context context, Integer scheduleId, boolean includeToday ) throws SQLException {
		// Today is computed from the device calendar, so the cutoff follows the device's current
		// date.
		int today = DateHelper.toDateInt( Calendar.getInstance() );
		Where<WorkoutInstance, Integer> where = getDao( context ).queryBuilder().where();
		// includeToday picks between ge and gt. With today = 20, true keeps day 20 and later and
		// false keeps day 21 and later.
		if( includeToday ) {
			where.ge( "day", today );
		} else {
			where.gt( "day", today );
		}
		
		where.and().eq( "schedule_id", scheduleId );
		return where.query();
	}
	
	public static int delete( Context context, WorkoutInstance workoutInstance ) throws SQLException {
		Log.d( TAG, "delete localId = " + workoutInstance.localId );
		// The instance row is deleted and the broadcast sent before the exercise rows are removed.
		int result = getDao( context ).delete( workoutInstance );
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
		// Children are matched by the parent's localId, so the object must still hold its id after
		// the DAO delete.
		WorkoutInstanceExerciseQueries.deleteWhereWorkoutInstanceDeleted( context, workoutInstance.localId );
		return result;
	}
	
	/**
	 * All row and child deletions run inside callBatchTasks, so they run as one batch on the DAO
	 * connection.
	 */
	public static void delete( final Context context, final List<WorkoutInstance> workoutInstances ) throws SQLException {
		Log.d( TAG, "delete list size = " + workoutInstances.size() );
		final Dao<WorkoutInstance, Integer> dao = getDao( context );
		try {
		dao.callBatchTasks( new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for ( WorkoutInstance workoutInstance : workoutInstances ) {
					dao.delete( workoutInstance );
					WorkoutInstanceExerciseQueries.deleteWhereWorkoutInstanceDeleted( context, workoutInstance.localId );
				}
				return null;
			}
		} );
		} catch ( Exception e ) {
			// callBatchTasks declares a general Exception; this keeps the method's SQLException
			// contract by passing SQLExceptions through and wrapping anything else.
			throw e instanceof SQLException ? (SQLException) e : new SQLException( e );
		}
		// Reached only when the whole batch finished without throwing, so listeners are not told
		// of a delete that failed.
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}
	
	public static int deleteById( Context context, Integer id ) throws SQLException {
		Log.d( TAG, "deleteById localId = " + id );
		Dao<WorkoutInstance,Integer> dao = getDao( context );
		int result = dao.deleteById( id );
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
		// Uses the given id directly, so child rows are cleared even when no instance row matched
		// and result is 0.
		WorkoutInstanceExerciseQueries.deleteWhereWorkoutInstanceDeleted( context, id );
		return result;
	}
	
	public static int deleteIds( Context context, List<Integer> ids ) throws SQLException {
		Log.d( TAG, "deleteIds " + Arrays.toString( ids.toArray() ) );
		Dao<WorkoutInstance,Integer> dao = getDao( context );
		// One bulk delete for all ids. result counts the instance rows removed, not the exercise
		// rows.
		int result = dao.deleteIds( ids );
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
		// Child cleanup runs once per id, a separate delete each time.
		for( Integer id : ids ) {
			WorkoutInstanceExerciseQueries.deleteWhereWorkoutInstanceDeleted( context, id );
		}
		return result;
	}
	
	public static List<WorkoutInstance> getStaleWorkoutInstances( Context context, Long lastSyncTime ) throws SQLException {
		Dao<WorkoutInstance,Integer> dao = getDao( context );
		// Strictly greater, so a row whose updateTime equals lastSyncTime is not treated as stale.
		return dao.queryBuilder().where().gt( "updateTime", lastSyncTime ).query();
	}
	
	/**
	 * Same filter as getStaleWorkoutInstances, counted in the database instead of loading the
	 * rows.
	 */
	public static long getStaleWorkoutInstancesCount( Context context, Long lastSyncTime ) throws SQLException {
		Dao<WorkoutInstance,Integer> dao = getDao( context );
		return dao.queryBuilder().where().gt( "updateTime", lastSyncTime ).countOf();
	}
	
	/**
	 * Returns the first instance of the schedule dated today by the device calendar, or null.
	 */
	public static WorkoutInstance findForScheduleToday( Context context, Integer scheduleId ) throws SQLException {
		int today = DateHelper.toDateInt( Calendar.getInstance() );
		Where<WorkoutInstance, Integer> where = getDao( context ).queryBuilder().where();
		where.eq( "day", today ).and().eq( "schedule_id", scheduleId );
		return where.queryForFirst();
	}

	public static List<WorkoutInstance> getWorkoutInstancesByDisplayOrder( Context context) throws SQLException {
		QueryBuilder<WorkoutInstance, Integer> builder = getDao( context ).queryBuilder();
		builder.orderBy( "displayOrder", true );
		return builder.query();
	}
	
	/**
	 * Inner-joins instances to their exercise rows filtered by exercise, then groups by day, so
	 * each day with that exercise appears once. Each String[] holds the day as text.
	 */
	public static List<String[]> findAllWorkoutInstancesDaysForExercise( Context context, Integer exerciseId ) throws SQLException {
		QueryBuilder<WorkoutInstanceExercise, Integer> workoutExerciseQb = WorkoutInstanceExerciseQueries.getDao( context ).queryBuilder();
		workoutExerciseQb.where().eq( "exercise_id", exerciseId );
		
		QueryBuilder<WorkoutInstance, Integer> workoutInstanceQb = getDao( context ).queryBuilder();
		workoutInstanceQb.join( workoutExerciseQb );
		workoutInstanceQb.groupBy( "day" ).selectColumns( "day" );
		return workoutInstanceQb.queryRaw().getResults();
	}

	public static List<String[]> findAllWorkoutInstancesDaysForExerciseAndWorkout( Context context, Integer exerciseId, Integer workoutId ) throws SQLException {
		QueryBuilder<WorkoutInstanceExercise, Integer> workoutExerciseQb = WorkoutInstanceExerciseQueries.getDao( context ).queryBuilder();
		workoutExerciseQb.where().eq( "exercise_id", exerciseId );
		
		QueryBuilder<WorkoutInstance, Integer> workoutInstanceQb = getDao( context ).queryBuilder();
		// Adds a workout filter on the instance side before the join, so days only count when both
		// the workout and the exercise match.
		workoutInstanceQb.where().eq( "workout_id", workoutId );
		workoutInstanceQb.join( workoutExerciseQb );
		workoutInstanceQb.groupBy( "day" ).selectColumns( "day" );
		return workoutInstanceQb.queryRaw().getResults();
	}
	
	public static int getMaxDisplayOrder( Context context ) throws SQLException {
		QueryBuilder<WorkoutInstance, Integer> builder = getDao( context ).queryBuilder();
		builder.selectRaw( "max(displayOrder)" );
		// Returns the current largest displayOrder plus one, so the caller gets the next free
		// position rather than the maximum itself.
		return (int) (getDao( context ).queryRawValue( builder.prepareStatementString() ) + 1 );
	}
	
	public static WorkoutInstance findFirstIncompleteForDay( Context context, Integer day ) throws SQLException {
		QueryBuilder<WorkoutInstance, Integer> builder = getDao( context ).queryBuilder();
		Where<WorkoutInstance,Integer> where = builder.where().eq( "day", day )
															  .and().eq( "completed", false );
		// Ordering is added after the where clause on the same builder, so queryForFirst returns
		// the lowest displayOrder among the day's incomplete instances.
		builder.orderBy( "displayOrder", true  );
		return where.queryForFirst();
	}
	
	public static List<WorkoutInstance> findForSchedule( Context context, Integer scheduleId ) throws SQLException {
		Dao<WorkoutInstance,Integer> dao = getDao( context );
		Where<WorkoutInstance, Integer> where = dao.queryBuilder().where();
		where.eq( "schedule_id", scheduleId );
		return where.query();
	}
	
	/**
	 * Deletes every instance of the schedule whatever its day, and sends no broadcast.
	 */
	public static int removeScheduled( Context context, int scheduleId ) throws SQLException {
		DeleteBuilder<WorkoutInstance, Integer> db = getDao( context ).deleteBuilder();
		db.where().eq( "schedule_id", scheduleId );
		return db.delete();
	}
	
	/**
	 * Renames all instances of the schedule and bumps updateTime so the change is picked up as
	 * stale on the next sync.
	 */
	public static int updateScheduledNames( Context context, Schedule schedule, String newScheduleName ) throws SQLException {
		UpdateBuilder<WorkoutInstance, Integer> ub = getDao( context ).updateBuilder();
		ub.where().eq( "schedule_id", schedule.localId );
		ub.updateColumnValue( "updateTime", System.currentTimeMillis() );
		ub.updateColumnValue( "name", newScheduleName );
		return ub.update();
	}
	
	/**
	 * Stores the server id and the caller's updateTime instead of the current clock. No broadcast
	 * is sent.
	 */
	public static int updateServerId( Context context, int workoutInstanceId, int id, long updateTime ) throws SQLException {
		UpdateBuilder<WorkoutInstance, Integer> ub = getDao( context ).updateBuilder();
		ub.where().eq( "localId", workoutInstanceId );
		ub.updateColumnValue( "updateTime", updateTime );
		ub.updateColumnValue( "serverId",   id );
		return ub.update();
	}
	
	/**
	 * Batch form of save: each instance gets a fresh timestamp, and those without a positive
	 * displayOrder are placed at the end.
	 */
	public static void save( final Context context, final List<WorkoutInstance> workoutInstances ) throws SQLException {
		final Dao<WorkoutInstance, Integer> dao = getDao( context );
		try {
		dao.callBatchTasks( new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for ( WorkoutInstance workoutInstance : workoutInstances ) {
					workoutInstance.updateTime = System.currentTimeMillis();
					if( workoutInstance.displayOrder <= 0 ) {
						// The max is read inside the loop after earlier rows were written, so
						// several new instances get increasing positions. With a maximum of 4, the
						// first gets 5, is saved, and the next gets 6.
						workoutInstance.displayOrder = getMaxDisplayOrder( context );
					}
					Log.d( TAG, "save workoutInstances instance = " + workoutInstance.toFullString() );
					dao.createOrUpdate( workoutInstance );
				}
				return null;
			}
		} );
		} catch ( Exception e ) {
			// Same exception narrowing as the batch delete; the broadcast below runs only after a
			// complete batch.
			throw e instanceof SQLException ? (SQLException) e : new SQLException( e );
		}
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}

	public static void deleteFutureScheduled( Context context, Integer scheduledId, int dateInt ) throws SQLException {
		Log.d( TAG, "deleteFutureScheduled schedule id = " + scheduledId + " day = " + dateInt );
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		DeleteBuilder<WorkoutInstance,Integer> deleteBuilder = dao.deleteBuilder();
		// First removes the schedule's instances from dateInt onward.
		deleteBuilder.where().eq( "schedule_id", scheduledId )
							 .and().ge( "day", dateInt );
		deleteBuilder.delete();
		
		// Then detaches the remaining past instances from the schedule. This must follow the
		// delete, or the delete would no longer match any schedule_id.
		UpdateBuilder<WorkoutInstance, Integer> updateBuilder = dao.updateBuilder();
		updateBuilder.where().eq( "schedule_id", scheduledId );
		// Nulling schedule_id turns the kept instances into unscheduled ones, and the new
		// updateTime marks them for the next sync.
		updateBuilder.updateColumnValue( "schedule_id", null );
		updateBuilder.updateColumnValue( "updateTime",     System.currentTimeMillis() );
		updateBuilder.update();
		
		BroadcastSender.sendLocalBroadcast( context, "WORKOUT_INSTANCE_TABLE" );
	}

	/** Select workout instances and their exercises and muscle group breakdowns */
	public static List<WorkoutInstanceItem> getFutureWorkoutInstances( Context context ) throws SQLException {
		// Unions two sets from today on. Unscheduled instances appear one per row, and scheduled
		// ones are grouped by schedule_id, keeping the earliest day. The whole result is ordered
		// by day. The same date string fills both placeholders.
		GenericRawResults<Object[]> results = getDao( context ).queryRaw( 
			"SELECT localId, workout_id, day FROM " +
			"(     SELECT DISTINCT w.localId, w.workout_id, w.day" +
			"     FROM workoutinstance w" + 
			"     WHERE w.schedule_id IS NULL" + 
			"     AND w.day >= ?" + 
			"     ORDER BY w.day DESC" + 
			"     ) UNION" + 
			" SELECT localId, workout_id, day FROM" + 
			" (     SELECT w.localId, w.workout_id, min(w.day) as day" + 
			"     FROM workoutinstance w" + 
			"     WHERE w.schedule_id IS NOT NULL" + 
			"     AND w.day >= ?" + 
			"     GROUP BY w.schedule_id" + 
			"     ORDER BY w.day" + 
			"     ) ORDER BY day;", new DataType[] { DataType.INTEGER, DataType.INTEGER, DataType.INTEGER }, 
			String.valueOf( DateHelper.today() ), String.valueOf( DateHelper.today() ) );

		// Each result row costs three further lookups: the instance, its exercises, and its muscle
		// groups.
		List<WorkoutInstanceItem> instances = new ArrayList<WorkoutInstanceItem>();
		for ( Object[] result : results ) {
			// The DataType array maps all three selected columns to integers, which is why index 0
			// can be cast to Integer.
			int workoutInstanceLocalId = (Integer) result[ 0 ];
			WorkoutInstance workoutInstance = WorkoutInstanceQueries.findForLocalId( context, workoutInstanceLocalId );
			
			List<WorkoutInstanceExercise> workoutInstanceExercises = WorkoutInstanceExerciseQueries.findForWorkoutInstance( context, workoutInstanceLocalId );
			List<MuscleGroup> muscleGroups = WorkoutInstanceExerciseQueries.getMuscleGroupByPopularity( context, workoutInstanceLocalId );
			instances.add( new WorkoutInstanceItem( workoutInstance, workoutInstanceExercises, muscleGroups ) );
		}
		// Closed after iteration, since the loop reads rows from the open raw result.
		results.close();
		return instances;
	}
	
	/**
	 * Sorted by day ascending, so the earliest instance of this workout within the schedule is
	 * returned, or null.
	 */
	public static WorkoutInstance getFirstInstance( Context context, int workoutId, int scheduledId ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		Where<WorkoutInstance, Integer> where = dao.queryBuilder().orderBy( "day", true ).where();
		where.eq( "workout_id", workoutId ).and().eq( "schedule_id", scheduledId );
		return where.queryForFirst();
	}
	
	/**
	 * Counts completed instances, limited to days start through end inclusive only when the bounds
	 * add up to more than zero.
	 */
	public static long getCompleteWorkoutInstancesCount( Context context, int start, int end ) throws SQLException {
		Dao<WorkoutInstance, Integer> dao = getDao( context );
		Where<WorkoutInstance, Integer> where = dao.queryBuilder().where().eq( "completed", true );
		// Passing start = 0 and end = 0 skips the day filter, so every completed instance is
		// counted.
		if( start + end > 0 ) {
			where.and().between( "day", start, end );
		}
		return where.countOf();
	}
}
