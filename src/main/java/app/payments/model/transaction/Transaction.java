/*
 * Serializable transaction record with date, description, amount, merchant, category, id,
 * reference, memo, a linked Account and status as plain fields, with getters for merchant,
 * category, description and date only.
 */
package app.payments.model.transaction;

import app.account.model.Account;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Transaction implements Serializable {

    public Date date;
    public String description;
    public BigDecimal amount;
    public String merchant;
    public String category;
    public String id;
    public String reference;
    public String memo;
    public Account account;
    public String status;

    public String getMerchant() {
        return merchant;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }
}
