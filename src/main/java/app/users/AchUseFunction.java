package app.users;

import h.o.o;

/**
 * Singleton that reads achUseEnabled; the argument must be an OriginatingId, and the result is a
 * boxed Boolean.
 */
public final class AchUseFunction implements o {
    public static final AchUseFunction INSTANCE = new AchUseFunction();

    private AchUseFunction() {
    }

    @Override
    public final Object a(Object originatingId) {
        return ((OriginatingId) originatingId).achUseEnabled;
    }
}
