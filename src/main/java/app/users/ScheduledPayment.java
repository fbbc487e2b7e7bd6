/*
 * Serializable scheduled or historical payment: payee or batch, account, amounts, schedule, status
 * and display text, plus an optional link to a source payment from the payment2 model. setSchedule
 * keeps recurrence and recurring in step. PaymentStore wraps due tax-form payments in instances
 * flagged isTaxPayment.
 */
package app.users;

import app.account.model.Account;
import bank.payments.schedule.FrequencySchedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class ScheduledPayment implements Serializable {

    public PayeeRecord payee;
    public Batch batch;
    public Account account;
    public Currency currency;
    public OriginatingId originatingId;
    public boolean isDeleted;

    public BigDecimal total;
    public BigDecimal amount;
    public FrequencySchedule recurrence;
    public boolean recurring;
    public boolean isOneTime;
    public boolean isTaxPayment;

    public PaymentOption paymentOption;
    public Date effectiveDate;

    public String payeeId;
    public String category;

    public String reference;
    public String memo;

    public boolean isVisible;
    public boolean isCancelled;
    public boolean isPaid;
    public boolean isActive;

    public String id;
    public String accountNumber;
    public String actions;
    public String amountText;
    public boolean credit;
    public boolean prenote;
    public boolean unbalanced;
    public boolean foreign;
    public boolean fromSchedule;
    public boolean internationalWire;
    public boolean fileInfo;
    public String fileName;
    public BigDecimal totalDebits;
    public BigDecimal totalCredits;
    public int batchCount;
    public String status;
    /**
     * Numeric status; PaymentStore's constructor treats 1 as due when it builds its due list.
     */
    public int statusId;
    public String transactionType;

    public String title;
    public String description;
    public String subtitle;

    public List<HistoryEntry> history;
    public BigDecimal balanceDue;
    /**
     * True when a Batch object is attached, independent of the batchCount field.
     */
    public boolean hasBatch() {
        return batch != null;
    }

    public String paymentId;
    public int rank;

    /**
     * Set only through setSourcePayment; PaymentStore uses it to carry the tax-form payment that a
     * due entry came from.
     */
    public app.payments.model.payment2.ScheduledPayment sourcePayment;

    public ScheduledPayment() {

    }

    /**
     * recurring is true only when both the schedule and its inner frequency are non-null and not
     * one-time; isOneTime is left unchanged.
     */
    public void setSchedule(FrequencySchedule frequency) {
        this.recurrence = frequency;
        boolean isRecurring = frequency != null &&
                frequency.frequency != null &&
                !frequency.frequency.oneTime;
        this.recurring = isRecurring;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTitle(String title) {
    }

    public String getReference() {
        return reference;
    }

    /**
     * Writes isTaxPayment, the same flag that PaymentStore sets on wrapped tax payments.
     */
    public void setBatchScheduled(boolean isScheduled) {
        isTaxPayment = isScheduled;
    }

    public Account getAccount() {
        return account;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setSourcePayment(app.payments.model.payment2.ScheduledPayment sourcePayment) {
        this.sourcePayment = sourcePayment;
    }
}
