/*
 * Stateless predicate singleton for rx filters that keeps originating ids with wireUseEnabled set;
 * each argument must be an OriginatingId or the cast throws.
 */
package app.users;

import rx.functions.Func1;

public final class WireUseFunction implements Func1 {

    public static final WireUseFunction INSTANCE = new WireUseFunction();

    private WireUseFunction() {
    }

    @Override
    public final Object call(Object originatingId) {
        return ((OriginatingId) originatingId).wireUseEnabled;
    }
}
