package co.touchlab.android.superbus;

import android.content.Context;

/**
 * Stand-in for touchlab Superbus's Command: one unit of
 * queued work. The queue runs commands by priority (higher first), then in the order they were
 * submitted; a new command that is same() as one still waiting is dropped.
 */
public abstract class Command {
	private int priority;

	public abstract String logSummary();

	public abstract boolean same(Command command);

	public abstract void callCommand(Context context) throws TransientException, PermanentException;

	/** Called after callCommand returned normally and the command left the queue. */
	public void onSuccess(Context context) {
	}

	/** Called when callCommand threw a TransientException; the command stays queued. */
	public void onTransientError(Context context, TransientException exception) {
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
