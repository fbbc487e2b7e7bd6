package bank.payments.schedule;

import app.core.KeyedRegistry;

import rx.functions.Func0;

/** Creates the empty registry that the collected items are put into. */
public class MapSupplier implements Func0
{
    /**
     * Returns a fresh registry on every call, so separate collections never share entries.
     */
    @Override public Object call() {
        return new KeyedRegistry<>();
    }

    public MapSupplier(MapBuildStep<?> step) {}
}
