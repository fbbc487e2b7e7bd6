package app.bills.schedule.json;

import bank.payments.schedule.FrequencyOption;
import h.o.o;

/**
 * Cache key: the option's itemId, matched by CachedAccountLookup.
 */
public final class AccountFromEntry implements o {

    @Override
    public Object a(Object arg) {
        return ((FrequencyOption) arg).itemId;
    }
}
