package app.cards;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import rx.Observable;

/**
 * The observables assembled for the card screens.
 */
public final class CardObservables {

    private CardObservables() {
    }

    /**
     * Keeps the assembled observables, weakly, for as long as something else holds them.
     */
    public static final class Tracker {

        public static final Set<Observable<?>> tracked =
                Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Observable<?>, Boolean>()));

        private Tracker() {
        }

        public static void track(final Observable<?> observable) {
            tracked.add(observable);
        }
    }
}
