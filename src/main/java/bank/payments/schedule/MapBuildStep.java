package bank.payments.schedule;

import rx.Observable;

/** Collects the identified items of a source into a registry keyed by their ids. */
public class MapBuildStep<T extends Identified> implements Observable.Transformer
{
    /**
     * Each call gets its own supplier and putter, both built from this step.
     */
    @Override public Object call(Object source) {
        return ((Observable) source).collect(new MapSupplier(this), new MapEntryPutter(this));
    }
}
