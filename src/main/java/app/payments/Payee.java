/*
 * Holds a payment destination's identity, account numbers, last payment, address, paying bank
 * account, schedule and payment lists, all filled field by field by a parser. The accessors give
 * fallbacks: an empty string when no bank account is set, and a schedule check that needs both the
 * schedule and its occurrence.
 */
package app.payments;

import bank.payments.address.PostalAddress;

import app.account.model.Account;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Bank payment destination.
 */
public class Payee implements Serializable {
    public String payeeTemplateId;
    public String name;
    public String displayName;

    public String accountNumber;
    public String accountNumberDisplay;

    public Date lastPaymentDate;
    public BigDecimal lastPaymentAmount;

    /**
     * Starts as an empty PostalAddress, so address is non-null unless setAddress is given null.
     */
    public PostalAddress address = new PostalAddress();
    public BankAccount bankAccount;
    public PaymentSchedule schedule;

    public Account addressDetail;
    public boolean active;
    public List<Payment> scheduledPayments;
    public List<Payment> historyPayments;

    public void setAddress(PostalAddress address) {
        this.address = address;
    }

    public String getBankAccountNumber() {
        // Returns an empty string rather than null when no paying bank account has been set.
        return this.bankAccount != null ? this.bankAccount.accountNumber : "";
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * A PaymentSchedule whose frequency id matched nothing leaves occurrence null, so such a payee
     * counts as having no schedule.
     */
    public boolean hasSchedule() {
        //noinspection ConstantConditions
        return this.schedule != null && this.schedule.occurrence != null;
    }

    public void setHistoryPayments(List<Payment> historyPayments) {
        this.historyPayments = historyPayments;
    }

    public void setScheduledPayments(List<Payment> scheduledPayments) {
        this.scheduledPayments = scheduledPayments;
    }

    public List<Payment> getAllPayments() {
        // Scheduled payments come first, then history. Both lists must be set, because addAll on
        // null throws NullPointerException.
        final List<Payment> payments = new ArrayList<Payment>();
        payments.addAll(this.scheduledPayments);
        payments.addAll(this.historyPayments);
        return payments;
    }

    public void setAccountNumberDisplay(String accountNumberDisplay) {
        this.accountNumberDisplay = accountNumberDisplay;
    }

    public BigDecimal getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public Date getLastPaymentDate() {
        return lastPaymentDate;
    }
}
