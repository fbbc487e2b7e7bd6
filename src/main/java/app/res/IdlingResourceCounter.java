package app.res;

import androidx.annotation.NonNull;

import d.x.a.b.a.b_2;

/**
 * A singleton class which tracks idling resources.
 *
 */
public final class IdlingResourceCounter {
    

    /**
     * The default timeout.  We wait {@code DEFAULT_TIMEOUT} milliseconds after the count falls to 0
     * before declaring the resource to be in the idle state.
     */
    private final static int DEFAULT_TIMEOUT = 1000;

    /**
     * The counter is created with DEFAULT_TIMEOUT, which is 1000 ms. Every increment must be
     * paired with a decrement using the same code.
     */
    public final static b_2 counter = new b_2 ("com.dortevik.utils.idling_resource", DEFAULT_TIMEOUT);

    /**
     * The singleton instance.
     */
    public final static IdlingResourceCounter instance = new IdlingResourceCounter ();

    /**
     * Note that a given piece of code has started.
     *
     * @param code A name for the operation.
     */
    public void increment (@NonNull String code) {
        // Nothing is recorded when counter.a(code) returns true.
        if (!counter.a (code)) {
            counter.f.set (false);
            final long count = counter.d.getAndIncrement ();
            // Only the step up from zero removes the delayed callback. Later increments leave it
            // as it is.
            if (0L == count) {
                //cancel any pending idle callback
                ((b_2.a_2) counter.i).a.removeCallbacks (counter.g);
            }
            if (counter.c) {
                //debug message, built but not logged
                new StringBuilder ().append ("Resource ").append (counter.a).append (" counter increased to ").append (count + 1L).toString ();
            }
        }
    }

    /**
     * Note that a given piece of code has ended.
     *
     * @param code A name for the operation.
     */
    public void decrement (@NonNull String code) {
        if (!counter.a (code)) {
            final int count = counter.d.decrementAndGet ();
            // A decrement without a matching increment drops below zero and throws.
            if (count < 0) {
                throw new IllegalStateException ("Counter has been corrupted! Count=" + count);
            }
            // Reaching zero does not call the callback at once. It is posted after counter.b, and
            // a new increment before then removes it.
            if (0 == count) {
                //go idle after the delay
                ((b_2.a_2) counter.i).a.postDelayed (counter.g, counter.b);
            }
            if (counter.c) {
                //debug message, built but not logged
                new StringBuilder ().append ("Resource ").append (counter.a).append (" counter decreased to ").append (count).toString ();
            }
        }
    }
}
