package co.touchlab.android.superbus;

/**
 * Stand-in for touchlab Superbus's PermanentException (obfuscated f): the command can never
 * succeed; the queue drops it.
 */
public class f extends Exception {
	private static final long serialVersionUID = 1L;

	public f(String message) {
		super(message);
	}

	public f(Throwable cause) {
		super(cause);
	}
}
