package co.touchlab.android.superbus.c;

import co.touchlab.android.superbus.Command;

import java.util.Map;

/**
 * Stand-in for touchlab Superbus's PersistenceProvider: where queued commands are kept across
 * restarts.
 */
public interface PersistenceProvider {
	/** Stores the command; returns its row id. */
	long save(Command command);

	/** Removes the stored command with this row id. */
	void delete(long id);

	/** Every stored command by row id, oldest first. */
	Map<Long, Command> loadAll();
}
