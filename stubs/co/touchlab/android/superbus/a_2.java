package co.touchlab.android.superbus;

import android.content.Context;

/**
 * Stand-in for touchlab Superbus's BusHelper (obfuscated a_2): submits a command to the queue and
 * starts the queue. a is used from the UI thread, b from background threads and from inside
 * running commands; both store the command at once and return without running it.
 */
public final class a_2 {
	private a_2() {
	}

	public static void a(Context context, Command command) {
		CommandQueue.get(context).submit(command);
	}

	public static void b(Context context, Command command) {
		CommandQueue.get(context).submit(command);
	}
}
