package app.collect;

/**
 * Holds a shared object for synchronization.
 */
@SuppressWarnings("WeakerAccess")
public final class SharedLock {
    /**
     * Shared synchronization lock.
     */
    public static final Object LOCK = new Object();
}
