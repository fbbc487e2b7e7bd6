package app.bills.transaction;

import bank.payments.schedule.Named;
import e.g.f.l.ids.Identifier;

import java.io.Serializable;

/**
 * Serializable Named value that pairs an account number with a display name. accountId is final
 * and built from the number, so getId always matches the number given at construction, and
 * toString returns the name.
 */
public class AccountRef implements Serializable, Named {

    public final String number;

    public final String name;

    public final Identifier accountId;

    public AccountRef(final String number, final String name) {
        this.number = number;
        this.name = name;
        this.accountId = new Identifier(number);
    }

    @Override
    public Identifier getId() {
        return accountId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
