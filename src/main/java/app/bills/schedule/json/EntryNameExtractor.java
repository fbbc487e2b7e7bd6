package app.bills.schedule.json;

import bank.payments.schedule.FrequencyOption;
import h.o.o;

/**
 * Gives the option's itemName, used as the frequency description.
 */
public final class EntryNameExtractor implements o {

    @Override
    public Object a(Object arg) {
        return ((FrequencyOption) arg).itemName;
    }
}
