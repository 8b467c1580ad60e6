package co.touchlab.android.superbus.c.b;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for touchlab Superbus's SQLiteDatabaseFactory: gives the database the command table
 * lives in.
 */
public interface SQLiteDatabaseFactory {
	SQLiteDatabase getDatabase();
}
