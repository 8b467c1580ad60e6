package co.touchlab.android.superbus;

import android.content.Context;
import android.util.Log;

import co.touchlab.android.superbus.c.PersistenceProvider;
import co.touchlab.android.superbus.c.b.SqliteCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Part of the Superbus stand-in (no library name): the live queue behind BusHelper and SuperbusService,
 * one per application.
 * <ul>
 * <li>submit: a command same() as one still waiting is dropped; persisted commands (c.b.SqliteCommand) are
 * stored as Gson JSON through the application's provider (c.PersistedApplication.getProvider()) and reloaded on the next
 * start after a restart; other commands live in memory only.</li>
 * <li>a run (on one worker thread) takes the waiting command with the highest priority, oldest
 * first: success removes it and calls onSuccess; a TransientException keeps it, calls
 * onTransientError and ends the run until the next submit or start; a PermanentException or
 * an unchecked exception removes it.</li>
 * </ul>
 * awaitIdle is for tests.
 */
public final class CommandQueue {
	private static final String TAG = "Superbus";

	private static CommandQueue current;

	private final Context app;
	private final List<Entry> waiting = new ArrayList<Entry>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "superbus");
			t.setDaemon(true);
			return t;
		}
	});
	private final Object loadLock = new Object();
	private volatile boolean loaded;
	private boolean running;
	private long sequence;

	private static final class Entry {
		final Command command;
		final long storedId;
		final long sequence;

		Entry(Command command, long storedId, long sequence) {
			this.command = command;
			this.storedId = storedId;
			this.sequence = sequence;
		}
	}

	private CommandQueue(Context app) {
		this.app = app;
	}

	/** The queue of the given context's application (a new one when the application changed). */
	public static synchronized CommandQueue get(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (current == null || current.app != app) {
			current = new CommandQueue(app);
		}
		return current;
	}

	/** Waits until the current run has ended; true when idle, false on timeout. */
	public static boolean awaitIdle(Context context, long timeoutMillis) throws InterruptedException {
		return get(context).awaitIdle(timeoutMillis);
	}

	private PersistenceProvider provider() {
		if (app instanceof co.touchlab.android.superbus.c.PersistedApplication) {
			return ((co.touchlab.android.superbus.c.PersistedApplication) app).getProvider();
		}
		return null;
	}

	private void ensureLoaded() {
		if (loaded) {
			return;
		}
		synchronized (loadLock) {
			if (loaded) {
				return;
			}
			PersistenceProvider provider = provider();
			if (provider == null) {
				return;
			}
			loaded = true;
			Map<Long, Command> stored;
			try {
				stored = provider.loadAll();
			} catch (RuntimeException e) {
				Log.w(TAG, "Unable to load stored commands", e);
				return;
			}
			synchronized (this) {
				for (Map.Entry<Long, Command> row : stored.entrySet()) {
					waiting.add(new Entry(row.getValue(), row.getKey(), sequence++));
				}
			}
		}
	}

	public void submit(Command command) {
		ensureLoaded();
		synchronized (this) {
			if (isWaiting(command)) {
				return;
			}
		}
		// Stored outside the lock: the caller may hold a database transaction.
		long storedId = store(command);
		boolean dropped;
		synchronized (this) {
			dropped = isWaiting(command);
			if (!dropped) {
				waiting.add(new Entry(command, storedId, sequence++));
			}
		}
		if (dropped) {
			unstore(storedId);
		}
		start();
	}

	/** Starts a run of the waiting commands unless one is going on. */
	public void start() {
		ensureLoaded();
		synchronized (this) {
			if (running || waiting.isEmpty()) {
				return;
			}
			running = true;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				runWaiting();
			}
		});
	}

	private boolean isWaiting(Command command) {
		for (Entry entry : waiting) {
			try {
				if (command.same(entry.command)) {
					return true;
				}
			} catch (RuntimeException e) {
				// A same() that cannot compare (a null id) matches nothing.
			}
		}
		return false;
	}

	/** Run order: higher priority first, then first submitted first. */
	private static final Comparator<Entry> RUN_ORDER = new Comparator<Entry>() {
		@Override
		public int compare(Entry x, Entry y) {
			if (x.command.getPriority() != y.command.getPriority()) {
				return x.command.getPriority() > y.command.getPriority() ? -1 : 1;
			}
			return x.sequence < y.sequence ? -1 : (x.sequence == y.sequence ? 0 : 1);
		}
	};

	private Entry next() {
		return waiting.isEmpty() ? null : Collections.min(waiting, RUN_ORDER);
	}

	private void runWaiting() {
		while (true) {
			Entry entry;
			synchronized (this) {
				entry = next();
				if (entry == null) {
					running = false;
					notifyAll();
					return;
				}
				waiting.remove(entry);
			}
			Command command = entry.command;
			try {
				command.callCommand(app);
			} catch (TransientException e) {
				Log.i(TAG, "Transient error, kept: " + command.logSummary() + ": " + e.getMessage());
				synchronized (this) {
					waiting.add(entry);
				}
				try {
					command.onTransientError(app, e);
				} catch (RuntimeException re) {
					Log.w(TAG, "onTransientError failed: " + command.logSummary(), re);
				}
				synchronized (this) {
					running = false;
					notifyAll();
				}
				return;
			} catch (PermanentException e) {
				Log.w(TAG, "Permanent error, dropped: " + command.logSummary(), e);
				unstore(entry.storedId);
				continue;
			} catch (Throwable e) {
				Log.w(TAG, "Command failed, dropped: " + command.logSummary(), e);
				unstore(entry.storedId);
				continue;
			}
			unstore(entry.storedId);
			try {
				command.onSuccess(app);
			} catch (Throwable e) {
				Log.w(TAG, "onSuccess failed: " + command.logSummary(), e);
			}
		}
	}

	private long store(Command command) {
		PersistenceProvider provider = provider();
		if (provider == null || !(command instanceof SqliteCommand)) {
			return -1;
		}
		try {
			return provider.save(command);
		} catch (RuntimeException e) {
			Log.w(TAG, "Not stored, kept in memory only: " + command.logSummary(), e);
			return -1;
		}
	}

	private void unstore(long storedId) {
		if (storedId < 0) {
			return;
		}
		PersistenceProvider provider = provider();
		if (provider != null) {
			try {
				provider.delete(storedId);
			} catch (RuntimeException e) {
				Log.w(TAG, "Unable to delete stored command " + storedId, e);
			}
		}
	}

	private synchronized boolean awaitIdle(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (running) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}
}
