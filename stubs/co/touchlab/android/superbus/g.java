package co.touchlab.android.superbus;

/**
 * Stand-in for touchlab Superbus's StorageException (obfuscated g): the command store could not be
 * set up.
 */
public class g extends Exception {
	private static final long serialVersionUID = 1L;

	public g(String message) {
		super(message);
	}
}
