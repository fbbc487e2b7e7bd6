/*
 * Lists the four bank account types as Named values. Each constant's label serves both as its
 * display name and as the text of its Identifier, so PERSONAL_SAVINGS has id and name "Personal
 * Savings".
 */
package app.payments.model.payment;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

public enum BankAccountType implements Named {

    PERSONAL_CHECKING("Personal Checking"),
    PERSONAL_SAVINGS("Personal Savings"),
    BUSINESS_CHECKING("Business Checking"),
    BUSINESS_SAVINGS("Business Savings");

    public Identifier id;

    public String label;

    private BankAccountType(final String label) {
        this.id = new Identifier(label);
        this.label = label;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public String getName() {
        return label;
    }
}
