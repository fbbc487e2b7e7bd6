/*
 * Holds a bank account's identity fields and exposes them through the Account interface. It
 * carries no balance data, so both balance getters throw UnsupportedOperationException and the
 * currency is always null.
 */
package app.bank.core.model.billpay;

import android.text.TextUtils;

import app.account.model.Account;

import java.math.BigDecimal;

public class BankAccount implements Account {

    public String bankName;
    public String accountId;
    public String routingNumber;
    public String accountNumber;
    public String accountLabel;
    public String description;

    public String getRoutingNumber() {
        return routingNumber;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public String getName() {
        // The label is appended after " - " only when it is non-empty. For example, bankName
        // "First" with accountLabel "Checking" gives "First - Checking", and a null or empty label
        // gives just "First".
        String result = bankName;
        if (!TextUtils.isEmpty(accountLabel)) {
            result = result + " - " + accountLabel;
        }
        return result;
    }

    @Override
    public String getNickname() {
        return description;
    }

    @Override
    public BigDecimal getAvailableBalance() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public BigDecimal getCurrentBalance() {
        throw new UnsupportedOperationException();
    }
}
