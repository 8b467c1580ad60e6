package co.touchlab.android.superbus;

/**
 * Stand-in for touchlab Superbus's TransientException: the
 * command failed for now (no network, server busy); it stays queued and is retried on the next run.
 */
public class TransientException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransientException(String message) {
		super(message);
	}
}
