/*
 * Gathers alerts from every stored group into one LinkedList, keeping those that match a placement
 * and, when asked, leaving out dismissed ones.
 */
package app.payments.model.alerts;

import rx.Observable;
import rx.functions.Action2;
import rx.functions.Func0;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlertRepository {

    public List<AlertList> alertList = new ArrayList<>();

    public LinkedList<Alert> getAlerts(final Alert.Placement placement, final boolean excludeDismissed) {
        // toBlocking makes collect run synchronously: it seeds a fresh LinkedList and appends each
        // group's matches, so the result keeps group order and the order inside each group.
        final LinkedList<Alert> alerts = (LinkedList<Alert>) Observable.from(alertList).collect(new Func0() {
            @Override
            public Object call() {
                return new LinkedList<>();
            }
        }, new Action2() {
            @Override
            public void call(Object output, Object input) {
                final LinkedList list = (LinkedList) output;
                final AlertList group = (AlertList) input;
                // AlertFilter compares placement by identity and drops dismissed alerts only when
                // excludeDismissed is true.
                list.addAll((List) Observable.from(group.alerts).filter(new AlertFilter(group, placement, excludeDismissed)).toList().toBlocking().first());
            }
        }).toBlocking().first();
        return alerts;
    }

}
