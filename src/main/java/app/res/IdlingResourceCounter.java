package app.res;

import androidx.annotation.NonNull;

import androidx.test.espresso.idling.net.UriIdlingResource;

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
    public final static UriIdlingResource counter = new UriIdlingResource ("com.dortevik.utils.idling_resource", DEFAULT_TIMEOUT);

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
        counter.beginLoad (code);
    }

    /**
     * Note that a given piece of code has ended.
     *
     * @param code A name for the operation.
     */
    public void decrement (@NonNull String code) {
        // A decrement without a matching increment drops below zero and throws. Reaching zero
        // goes idle only after the timeout, and a new increment before then cancels it.
        counter.endLoad (code);
    }
}
