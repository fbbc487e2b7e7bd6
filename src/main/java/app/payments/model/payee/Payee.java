/*
 * Named payee whose identity is its id string: equals and hashCode both go through getId, which
 * wraps id in a new Identifier on each call.
 */
package app.payments.model.payee;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.io.Serializable;

public class Payee implements Serializable, Named {

    public String id;
    public String name;

    @Override
    public boolean equals(final Object o) {
        return o instanceof Payee && getId().equals(((Payee) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public Identifier getId() {
        return new Identifier(id);
    }

    @Override
    public String getName() {
        return name;
    }
}
