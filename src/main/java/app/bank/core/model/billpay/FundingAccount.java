/*
 * A funding account exposed through Account. Its one balance field answers getAvailableBalance,
 * getCurrentBalance throws UnsupportedOperationException, and getCurrency is always null.
 */
package app.bank.core.model.billpay;

import app.account.model.Account;

import java.math.BigDecimal;

public class FundingAccount implements Account {

    public BigDecimal balance;
    public String name;
    public String accountNumber;
    public String description;

    @Override
    public BigDecimal getCurrentBalance() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BigDecimal getAvailableBalance() {
        // Returned as stored, so an account whose balance was never set yields null.
        return balance;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNickname() {
        return description;
    }


    @Override
    public String getCurrency() {
        return null;
    }
}
