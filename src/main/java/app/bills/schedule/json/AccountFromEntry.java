/*
 * Rx mapping that returns a FrequencyOption's itemId; ScheduleParser uses it as the distinct key.
 */
package app.bills.schedule.json;

import bank.payments.schedule.FrequencyOption;
import rx.functions.Func1;

public final class AccountFromEntry implements Func1 {

    @Override
    public Object call(Object arg) {
        return ((FrequencyOption) arg).itemId;
    }
}
