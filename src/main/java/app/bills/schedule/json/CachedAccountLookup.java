/*
 * Rx mapping that wraps an option string in an Identifier and looks it up in ScheduleParser's
 * static cache, which must already be built.
 */
package app.bills.schedule.json;

import e.g.f.l.ids.Identifier;
import rx.functions.Func1;

public final class CachedAccountLookup implements Func1 {

    @Override
    public Object call(Object arg) {

        final String option = (String) arg;
        return ScheduleParser.cache.entries.get(new Identifier(option));
    }
}
