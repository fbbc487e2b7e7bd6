/*
 * Rx predicate that passes only non-null values, dropping option strings with no cache entry.
 */
package app.bills.schedule.json;

import bank.payments.schedule.FrequencyOption;
import rx.functions.Func1;

public final class NonNullFilter implements Func1 {

    @Override
    public Object call(Object arg) {
        return (FrequencyOption) arg != null;
    }
}
