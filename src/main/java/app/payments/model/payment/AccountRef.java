/*
 * Serializable holder of a single DateBounds value given at construction and exposed through the
 * final account field.
 */
package app.payments.model.payment;

import bank.payments.network.AchTransactionLimits;
import bank.payments.network.DateBounds;

import java.io.Serializable;

public class AccountRef implements Serializable {

    public final DateBounds account;

    public AccountRef(DateBounds account, AchTransactionLimits achTransactionLimits) {
        this.account = account;
    }
}
