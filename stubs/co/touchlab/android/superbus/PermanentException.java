package co.touchlab.android.superbus;

/**
 * Stand-in for touchlab Superbus's PermanentException: the command can never succeed; the queue
 * drops it.
 */
public class PermanentException extends Exception {
	private static final long serialVersionUID = 1L;

	public PermanentException(String message) {
		super(message);
	}

	public PermanentException(Throwable cause) {
		super(cause);
	}
}
