/*
 * A fixed Named option whose id and name are both "Federal"; PaymentStore.load installs one as the
 * only selected option.
 */
package app.users;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

public final class FederalTaxOption implements Named {
    public final Identifier id = new Identifier("Federal");

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public String getName() {
        return "Federal";
    }
}
