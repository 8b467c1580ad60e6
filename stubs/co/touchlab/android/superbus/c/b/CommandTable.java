package co.touchlab.android.superbus.c.b;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for touchlab Superbus's command-table helper: creates (createTable) and drops
 * (dropTable) the table that holds stored commands, from the app's own open helper.
 */
public final class CommandTable {
	public static final String TABLE = "superbus_command";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CLASS = "class_name";
	public static final String COLUMN_JSON = "json";

	private CommandTable() {
	}

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_CLASS + " TEXT NOT NULL, " + COLUMN_JSON + " TEXT NOT NULL)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}
}
