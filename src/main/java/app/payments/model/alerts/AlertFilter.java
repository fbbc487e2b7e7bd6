package app.payments.model.alerts;

import rx.functions.Func1;

public class AlertFilter implements Func1 {

    public final Alert.Placement placement;
    public final boolean excludeDismissed;

    public AlertFilter(final AlertList alertList, final Alert.Placement placement, final boolean excludeDismissed) {
        this.placement = placement;
        this.excludeDismissed = excludeDismissed;
    }

    @Override
    public Object call(Object o) {
        // Throws ClassCastException if anything other than an Alert is passed in.
        final Alert alert = (Alert) o;
        //only keep alerts of the given placement; when the 'excludeDismissed' flag is set, dismissed alerts are left out
        return alert.placement == placement && !(alert.dismissed && excludeDismissed);
    }

}
