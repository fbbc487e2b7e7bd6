/*
 * A payee keyed by an Identifier. setPayeeId wraps a raw string id, and equality, getId and
 * toString build on payeeId and name.
 */
package app.bank.core.model.billpay;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

import java.io.Serializable;

public class Payee implements Serializable, Named {

    public Identifier payeeId;
    public String name;

    @Override
    public boolean equals(Object o) {
        // Equal only to another Payee with an equal payeeId. payeeId must be set first, since
        // equals is called on it.
        return (o instanceof Payee) && payeeId.equals(((Payee) (o)).payeeId);
    }

    public void setPayeeId(String id) {
        payeeId = new Identifier(id);
    }

    @Override
    public Identifier getId() {
        return payeeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
