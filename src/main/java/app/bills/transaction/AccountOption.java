/*
 * Serializable Named value that pairs an account number with a display name, with its Identifier
 * built from the number. toString returns the name. accountId is not final, so after reassignment
 * getId may no longer match number.
 */
package app.bills.transaction;

import bank.payments.schedule.Named;
import e.g.f.l.ids.Identifier;

import java.io.Serializable;

public class AccountOption implements Serializable, Named {

    public final String number;

    public final String name;

    public Identifier accountId;

    public AccountOption(final String number, final String name) {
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
