package app.bills.schedule.json;

import bank.payments.schedule.FrequencyOption;
import h.o.o;

/**
 * Drops options that the cache lookup did not find.
 */
public final class NonNullFilter implements o {

    @Override
    public Object a(Object arg) {
        return (FrequencyOption) arg != null;
    }
}
