package bank.payments.schedule;

import h.e_2;

/** Collects the identified items of a source into a registry keyed by their ids. */
public class MapBuildStep<T extends Identified> implements e_2.c_2
{
    /**
     * Each call gets its own supplier and putter, both built from this step.
     */
    @Override public Object a(Object source) {
        return ((e_2) source).a(new MapSupplier(this), new MapEntryPutter(this));
    }
}
