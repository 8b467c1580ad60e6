package co.touchlab.android.superbus.c.b;

import co.touchlab.android.superbus.Command;

/**
 * Stand-in for touchlab Superbus's SqliteCommand: a command the queue stores in the database
 * (as Gson JSON) until it has run, so it survives a restart.
 */
public abstract class SqliteCommand extends Command {
}
