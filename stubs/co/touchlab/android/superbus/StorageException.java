package co.touchlab.android.superbus;

/**
 * Stand-in for touchlab Superbus's StorageException: the command store could not be set up.
 */
public class StorageException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}
}
