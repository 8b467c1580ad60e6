package co.touchlab.android.superbus.c.b;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for touchlab Superbus's SQLiteDatabaseFactory (obfuscated c.b.b_2): gives the database
 * the command table lives in.
 */
public interface b_2 {
	SQLiteDatabase a();
}
