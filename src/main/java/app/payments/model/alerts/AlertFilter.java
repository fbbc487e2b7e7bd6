package app.payments.model.alerts;

import rx.functions.Func1;

public class AlertFilter implements Func1 {

    public final Alert.Placement placement;
    public final boolean includeDismissed;

    public AlertFilter(final AlertList alertList, final Alert.Placement placement, final boolean includeDismissed) {
        this.placement = placement;
        this.includeDismissed = includeDismissed;
    }

    @Override
    public Object call(Object o) {
        // Throws ClassCastException if anything other than an Alert is passed in.
        final Alert alert = (Alert) o;
        //only keep alerts of the given placement; when the 'includeDismissed' flag is set, dismissed alerts are left out
        return alert.placement == placement && !(alert.dismissed && includeDismissed);
    }

}
