package co.touchlab.android.superbus.c;

/**
 * Stand-in for touchlab Superbus's PersistedApplication: the Application that hands the queue its
 * command store.
 */
public interface PersistedApplication {
	PersistenceProvider getProvider();
}
