package app.bank.client.model.options;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.io.Serializable;

/**
 * An option of a lookup list (for example a terminate option of bill pay): the server id and the
 * label that is shown.
 */
public class NamedOption implements Serializable, Named {

    public String id;
    public String name;

    public NamedOption() {}

    /**
     * Builds a new Identifier on each call, so comparing ids with == never matches.
     */
    @Override
    public Identifier getId() {
        return new Identifier(id);
    }

    @Override
    public String getName() {
        return name;
    }
}
