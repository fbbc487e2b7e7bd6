package app.users;

import h.o.o;

/**
 * Singleton that reads wireUseEnabled; the argument must be an OriginatingId, and the result is a
 * boxed Boolean.
 */
public final class WireUseFunction implements o {

    public static final WireUseFunction INSTANCE = new WireUseFunction();

    private WireUseFunction() {
    }

    @Override
    public final Object a(Object originatingId) {
        return ((OriginatingId) originatingId).wireUseEnabled;
    }
}
