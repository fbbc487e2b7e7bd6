package app.payments.model.alerts;

import h.e_2;
import h.o.c_2;
import h.o.n;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlertRepository {

    public List<AlertList> alertList = new ArrayList<>();

    /**
     * Each call builds a new list, so callers may change it freely.
     */
    public LinkedList<Alert> getAlerts(final Alert.Placement placement, final boolean includeDismissed) {
        final LinkedList<Alert> alerts = (LinkedList<Alert>) e_2.a(alertList).a(new n() {
            @Override
            public Object call() {
                return new LinkedList<>();
            }
        }, new c_2() {
            @Override
            public void a(Object output, Object input) {
                final LinkedList list = (LinkedList) output;
                final AlertList group = (AlertList) input;
                // Each group is filtered with its own AlertFilter, built from the requested
                // placement and flag.
                list.addAll((List) e_2.a(group.alerts).f(new AlertFilter(group, placement, includeDismissed)).l().j().a());
            }
        }).j().a();
        return alerts;
    }

}
