package co.touchlab.android.superbus;

import android.content.Context;

/**
 * Stand-in for touchlab Superbus's BusHelper: submits a command to the queue and starts the queue.
 * submitCommandAsync is used from the UI thread, submitCommandSync from background threads and
 * from inside running commands; both store the command at once and return without running it.
 */
public final class BusHelper {
	private BusHelper() {
	}

	public static void submitCommandAsync(Context context, Command command) {
		CommandQueue.get(context).submit(command);
	}

	public static void submitCommandSync(Context context, Command command) {
		CommandQueue.get(context).submit(command);
	}
}
