/*
 * Owns the app's single SQLite database through ORMLite: getInstance creates one shared helper,
 * onCreate builds every entity table plus the command table, and onOpen turns on foreign key
 * enforcement for each connection. onUpgrade either wipes and rebuilds all tables for databases
 * older than version 13, or applies version-gated steps in ascending order, so an old database
 * passes through every later step. Multi-statement steps run inside runInTransaction, which turns
 * SQL failures into unchecked exceptions.
 */
package com.dralerex.android.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.Profile;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.RelatedExercise;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static DatabaseHelper instance;
	/**
	 * Order matters: onCreate creates tables in this order and the pre-13 upgrade drops them in
	 * reverse, so earlier tables are created before, and dropped after, the ones listed below
	 * them.
	 */
	private final Class[] entityClasses = {
        Exercise.class,
        ExerciseMedia.class,
        RelatedExercise.class,
        Workout.class,
        WorkoutExercise.class,
        Schedule.class,
        WorkoutInstance.class,
        WorkoutInstanceExercise.class,
        WorkoutInstanceExerciseSet.class,
        Profile.class,
        ProfileStatsEntry.class
		};

    private Context appContext;

	/**
	 * Synchronized so concurrent first calls build only one helper; later calls return it and
	 * ignore their context argument.
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context);
		return instance;
	}
	
	private DatabaseHelper(Context context) {
		// SQLiteOpenHelper compares version 23 with the stored version to decide whether onUpgrade
		// runs. The application context is used so the shared helper does not hold on to the
		// caller's Activity.
		super(context.getApplicationContext(), "gymliticsdb", null, 23);
        appContext = context.getApplicationContext();

	}
	
	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);

        // SQLite leaves foreign key enforcement off by default and the setting is per connection,
        // so it is set on every open.
        database.execSQL("PRAGMA foreign_keys=ON;");
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		try {
			for (Class entityClass : entityClasses) {
				TableUtils.getCreateTableStatements(source, entityClass);
				// Any SQLException stops the remaining tables and is rethrown unchecked, which
				// fails database creation.
				TableUtils.createTable(source, entityClass);
			}
			co.touchlab.android.superbus.c.b.CommandTable.createTable(database);
		} catch (SQLException e) {
			throw new RuntimeException("Unable to create db");
		}
	}

	@Override
	public void onUpgrade(
			SQLiteDatabase database, 
			ConnectionSource source,
			int oldVersion, 
			int newVersion) {

        StringBuilder sb = new StringBuilder();
        sb.append("onUpgrade")
            .append(" oldVersion = ").append(oldVersion)
            .append(" newVersion = ").append(newVersion);

        // Final copies let the anonymous Callables below capture the database and connection
        // source.
        final SQLiteDatabase dbF = database;
        final ConnectionSource dissF = source;

        // Databases older than 13 are not migrated: every table is dropped and recreated, so all
        // stored data is lost.
        if (oldVersion < 13) {

            // drop tables in reverse order
            final List<Class> referencedClasses =  new ArrayList<Class>(Arrays.asList(entityClasses));
            Collections.reverse(referencedClasses);

            for (Class entityClass : referencedClasses) {
                try {
                    // A failed drop throws because ignoreErrors is false; the exception is only
                    // printed and the loop moves on to the next table.
                    TableUtils.dropTable(source, entityClass, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            co.touchlab.android.superbus.c.b.CommandTable.dropTable(database);
            // Rebuilds the schema as a fresh install would, including the command table dropped
            // just above.
            onCreate(database, source);

        } else {

            // Each block runs when oldVersion is below its threshold, so upgrading from 16 runs
            // the 17, 18, 19, 20, 22 and 23 steps in that order.
            if(oldVersion < 15){
                Callable<?> addingFields = new Callable<Object>() {
                    @Override
                    public Object call() throws SQLException {

                        dbF.execSQL("alter table exercise add column suggestedLbs integer default null");
                        dbF.execSQL("alter table exercise add column suggestedReps integer default null");

                        TableUtils.createTable(dissF, Profile.class);
                        TableUtils.createTable(dissF, ProfileStatsEntry.class);

                        final String tmpTable = "workoutInstance";
                        final ArrayList<String> columnList = new ArrayList<String>();

                        // table_info returns one row per column, so the copy below names whatever
                        // columns the existing table actually has.
                        Cursor cursor = dbF.rawQuery("pragma table_info(" + tmpTable + ");", null);
                        while (cursor.moveToNext()) {
                            final String columnName = cursor.getString(cursor.getColumnIndex("name"));
                            columnList.add(columnName);
                        }
                        cursor.close();

                        List<String> removeThese = Arrays.asList("started");
                        // With started removed from the list, the copy never references that
                        // column; every other listed column is copied by name.
                        columnList.removeAll(removeThese);

                        final String intoFields = TextUtils.join(",", columnList);

                        // The table is rebuilt rather than altered: renamed aside, recreated from
                        // the WorkoutInstance entity, filled from the renamed copy, then the copy
                        // is dropped.
                        dbF.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + tmpTable + "_old;");
                        TableUtils.createTable(dissF, WorkoutInstance.class);
                        dbF.execSQL("INSERT INTO " + tmpTable + "(" + intoFields + ") SELECT " + intoFields + " FROM " + tmpTable + "_old;");
                        dbF.execSQL("DROP TABLE " + tmpTable + "_old;");



                        dbF.execSQL("alter table workoutInstanceExerciseSet add column saveTime bigint default 0");
                        return null;
                    }
                };
                // All version-15 changes commit together; a SQLException rolls them back and
                // surfaces as a RuntimeException with an empty message.
                runInTransaction(addingFields, "");
            }

            if(oldVersion < 16){
                Callable<?> deleteBadInstances = new Callable<Object>() {
                    @Override
                    public Object call() {

                        // An instance is marked not completed, with finishedTime 0, when none of
                        // its workoutInstanceExercise rows has any set; instances with at least
                        // one set are untouched.
                        dbF.execSQL("UPDATE workoutInstance " +
                                "SET completed = 0, finishedTime = 0 " +
                                "WHERE (SELECT count(*) FROM workoutInstanceExerciseSet " +
                                    "WHERE workoutInstanceExercise_id IN " +
                                        "(SELECT localId FROM workoutInstanceExercise " +
                                        "WHERE workoutInstance_id = workoutInstance.localId)) = 0");

                        return null;
                    }
                };
                runInTransaction(deleteBadInstances, "");
            }

            if(oldVersion < 17){
                dbF.execSQL("alter table profileStatsEntry add column updateTime long default null");
            }

            if(oldVersion < 18) {
                dbF.execSQL("alter table profileStatsEntry add column serverId integer default null");
            }

            if(oldVersion < 19){
                dbF.execSQL("alter table WorkoutInstanceExerciseSet add column weightRaw real");
                // Fills the new weightRaw column from each row's existing weight.
                dbF.execSQL("update WorkoutInstanceExerciseSet set weightRaw = weight");
            }

            if(oldVersion < 20){
                dbF.execSQL("alter table WorkoutExercise add column prescribedSets text");
                dbF.execSQL("alter table WorkoutInstanceExercise add column prescribedSets text");
            }

            if(oldVersion < 22){
                dbF.execSQL("ALTER TABLE WorkoutInstanceExerciseSet ADD COLUMN duration long");
                dbF.execSQL("ALTER TABLE WorkoutInstanceExerciseSet ADD COLUMN distance real");
            }

            if(oldVersion < 23){
                // Rebuilds schedule through create, copy, drop and rename with an explicit column
                // list; copying localId keeps each row's id.
                dbF.execSQL("CREATE TABLE schedule2 (endDate INTEGER, localId INTEGER PRIMARY KEY AUTOINCREMENT, mask INTEGER, number INTEGER, scheduleType VARCHAR, serverId INTEGER, unit INTEGER, updateTime BIGINT, workout_id INTEGER)");
                dbF.execSQL("INSERT INTO schedule2 (endDate, localId, mask, number, scheduleType, serverId, unit, updateTime, workout_id) SELECT endDate, localId, mask, number, scheduleType, serverId, unit, updateTime, workout_id FROM schedule");
                dbF.execSQL("DROP TABLE schedule");
                dbF.execSQL("ALTER TABLE schedule2 RENAME TO schedule");
            }

        }
    }

    /**
     * Runs callable in an ORMLite transaction on this helper's connection source, committing on
     * normal return; a SQLException is logged and rethrown as a RuntimeException carrying
     * errorMessage and the cause.
     */
    public final void runInTransaction(final Callable<?> callable ,final String errorMessage) {
        final ConnectionSource connectionSource = getConnectionSource();
        try {
            new TransactionManager(connectionSource).callInTransaction(callable);
        } catch (SQLException se) {
            Log.e(DatabaseHelper.class.getName(), se.getMessage());
            throw new RuntimeException(errorMessage, se);
        }
    }


}
