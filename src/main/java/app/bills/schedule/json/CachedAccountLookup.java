package app.bills.schedule.json;

import e.g.f.l.ids.Identifier;
import h.o.o;

/**
 * Needs ScheduleParser.cache built first; returns null when the option id is absent.
 */
public final class CachedAccountLookup implements o {

    @Override
    public Object a(Object arg) {

        final String option = (String) arg;
        return ScheduleParser.cache.entries.get(new Identifier(option));
    }
}
