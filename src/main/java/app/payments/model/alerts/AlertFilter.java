package app.payments.model.alerts;

import h.o.o;

public class AlertFilter implements o {

    public final Alert.Placement placement;
    public final boolean includeDismissed;

    public AlertFilter(final AlertList alertList, final Alert.Placement placement, final boolean includeDismissed) {
        this.placement = placement;
        this.includeDismissed = includeDismissed;
    }

    @Override
    public Object a(Object o) {
        // Throws ClassCastException if anything other than an Alert is passed in.
        final Alert alert = (Alert) o;
        //only keep alerts of the given placement; when the 'includeDismissed' flag is set, dismissed alerts are left out
        return alert.placement == placement && !(alert.dismissed && includeDismissed);
    }

}
