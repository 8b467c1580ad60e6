package co.touchlab.android.superbus.c;

/**
 * Stand-in for touchlab Superbus's PersistedApplication (obfuscated c.c_2): the Application that
 * hands the queue its command store.
 */
public interface c_2 {
	PersistenceProvider a();
}
