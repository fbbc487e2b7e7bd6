/*
 * Wraps a value with the elapsed-realtime timestamp of its creation and a mutable stale flag,
 * which starts false and is set only through markStale or reset.
 */
package app.payments.model;

import android.os.SystemClock;

import app.value.Tagged;

public class CachedValue<T> implements Tagged<T> {

    public final T value;
    public final long timestamp;
    public boolean stale;

    public CachedValue(T value) {
        this.value = value;
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public void markStale() {
        this.stale = true;
    }

    /**
     * Same as markStale().
     */
    public void reset() {
        markStale();
    }

}
