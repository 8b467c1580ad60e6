package co.touchlab.android.superbus.c.b;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for touchlab Superbus's command-table helper (obfuscated c.b.a_2): creates (a) and drops
 * (b) the table that holds stored commands, from the app's own open helper.
 */
public final class a_2 {
	public static final String TABLE = "superbus_command";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CLASS = "class_name";
	public static final String COLUMN_JSON = "json";

	private a_2() {
	}

	public static void a(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_CLASS + " TEXT NOT NULL, " + COLUMN_JSON + " TEXT NOT NULL)");
	}

	public static void b(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}
}
