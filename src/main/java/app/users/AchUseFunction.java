/*
 * Stateless predicate singleton for rx filters; PaymentGroups passes INSTANCE to keep only
 * originating ids with achUseEnabled set.
 */
package app.users;

import rx.functions.Func1;

public final class AchUseFunction implements Func1 {
    public static final AchUseFunction INSTANCE = new AchUseFunction();

    private AchUseFunction() {
    }

    @Override
    public final Object call(Object originatingId) {
        // The argument must be an OriginatingId or the cast throws ClassCastException; the flag is
        // returned boxed.
        return ((OriginatingId) originatingId).achUseEnabled;
    }
}
