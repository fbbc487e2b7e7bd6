/*
 * Rx mapping from a FrequencyOption to its itemName, which ScheduleParser uses as description
 * text.
 */
package app.bills.schedule.json;

import bank.payments.schedule.FrequencyOption;
import rx.functions.Func1;

public final class EntryNameExtractor implements Func1 {

    @Override
    public Object call(Object arg) {
        return ((FrequencyOption) arg).itemName;
    }
}
