/*
 * A payment method option with a display name and an Identifier key such as "ACH", "Wire" or
 * "ACH_BATCH", which PaymentGroups and PaymentStore compare against.
 */
package app.users;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

public class PaymentOption implements Named {
    public String name;
    public Identifier optionId;

    public String getOptionKey() {
        // An option without an id yields null here instead of throwing.
        return optionId == null ? null : optionId.value;
    }

    public void setOptionId(String id) {
        optionId = new Identifier(id);
    }

    @Override
    public Identifier getId() {
        return optionId;
    }

    @Override
    public String getName() {
        return name;
    }
}
