package bank.payments.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Maps payment fields onto the shared account interface: the nickname comes from subtype and the
 * available balance from balance.
 */
public class Account implements app.account.model.Account, Serializable {
    /**
     * Unique id of an account
     */
    public String accountId;

    /**
     * A human-readable name of an account
     */
    public String accountName;

    public boolean primary;

    /**
     * A number of account
     */
    public String accountNumber;

    /**
     * Account type
     */
    public String subtype;

    /**
     * Amount which you have in this account
     */
    public BigDecimal balance;


    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getName() {
        return accountName;
    }

    @Override
    public String getNickname() {
        return subtype;
    }

    @Override
    public BigDecimal getAvailableBalance() {
        return balance;
    }

    /**
     * Always null, because this model carries no currency.
     */
    @Override
    public String getCurrency() {
        return null;
    }

    /**
     * Always throws, so callers must use getAvailableBalance for this type.
     */
    @Override
    public BigDecimal getCurrentBalance() {
        throw new UnsupportedOperationException();
    }
}
