package bank.payments.schedule;

import app.core.KeyedRegistry;

import h.o.n;

/** Creates the empty registry that the collected items are put into. */
public class MapSupplier implements n
{
    /**
     * Returns a fresh registry on every call, so separate collections never share entries.
     */
    @Override public Object call() {
        return new KeyedRegistry<>();
    }

    public MapSupplier(MapBuildStep<?> step) {}
}
