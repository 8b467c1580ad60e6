package co.touchlab.android.superbus.c.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.StorageException;
import co.touchlab.android.superbus.c.PersistenceProvider;
import co.touchlab.android.superbus.c.b.SQLiteDatabaseFactory;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for touchlab Superbus's GsonSqlitePersistenceProvider: stores each command
 * as its class name and Gson JSON in the table c.b.CommandTable creates, in the database the
 * factory gives. A stored row whose class or JSON no longer loads is deleted.
 */
public class GsonSqlitePersistenceProvider implements PersistenceProvider {
	private static final String TAG = "Superbus";

	private final SQLiteDatabaseFactory databaseFactory;
	private final Gson gson = new Gson();

	public GsonSqlitePersistenceProvider(SQLiteDatabaseFactory databaseFactory) throws StorageException {
		if (databaseFactory == null) {
			throw new StorageException("No database factory");
		}
		this.databaseFactory = databaseFactory;
	}

	@Override
	public long save(Command command) {
		ContentValues values = new ContentValues();
		values.put(co.touchlab.android.superbus.c.b.CommandTable.COLUMN_CLASS, command.getClass().getName());
		values.put(co.touchlab.android.superbus.c.b.CommandTable.COLUMN_JSON, gson.toJson(command));
		return databaseFactory.getDatabase().insertOrThrow(co.touchlab.android.superbus.c.b.CommandTable.TABLE, null, values);
	}

	@Override
	public void delete(long id) {
		databaseFactory.getDatabase().delete(co.touchlab.android.superbus.c.b.CommandTable.TABLE,
				co.touchlab.android.superbus.c.b.CommandTable.COLUMN_ID + " = ?", new String[]{Long.toString(id)});
	}

	@Override
	public Map<Long, Command> loadAll() {
		SQLiteDatabase db = databaseFactory.getDatabase();
		Map<Long, Command> commands = new LinkedHashMap<Long, Command>();
		List<Long> broken = new ArrayList<Long>();
		Cursor cursor = db.query(co.touchlab.android.superbus.c.b.CommandTable.TABLE,
				new String[]{co.touchlab.android.superbus.c.b.CommandTable.COLUMN_ID,
						co.touchlab.android.superbus.c.b.CommandTable.COLUMN_CLASS,
						co.touchlab.android.superbus.c.b.CommandTable.COLUMN_JSON},
				null, null, null, null, co.touchlab.android.superbus.c.b.CommandTable.COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				try {
					Class<? extends Command> type = Class.forName(cursor.getString(1), true,
							GsonSqlitePersistenceProvider.class.getClassLoader()).asSubclass(Command.class);
					Command command = gson.fromJson(cursor.getString(2), type);
					if (command == null) {
						broken.add(id);
					} else {
						commands.put(id, command);
					}
				} catch (Exception e) {
					Log.w(TAG, "Dropping stored command " + id, e);
					broken.add(id);
				}
			}
		} finally {
			cursor.close();
		}
		for (Long id : broken) {
			delete(id);
		}
		return commands;
	}
}
