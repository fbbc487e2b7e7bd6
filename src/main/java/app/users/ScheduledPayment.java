package app.users;

import app.account.model.Account;
import bank.payments.schedule.FrequencySchedule;
import app.bank.core.model.tax.TaxPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class ScheduledPayment implements Serializable {

    public PayeeRecord payeeRecord;
    public Batch batch;
    public Account account;
    public Currency currency;
    public OriginatingId originatingId;
    public boolean isDeleted;

    public BigDecimal total;
    public BigDecimal amount;
    public FrequencySchedule frequency;
    public boolean isRecurring;
    public boolean isOneTime;
    public boolean isBatchScheduled;

    public PaymentOption paymentOption;
    public Date startDate;

    public String payeeId;
    public String category;

    public String reference;
    public String note;

    public boolean isVisible;
    public boolean isCancelled;
    public boolean isPaid;
    public boolean isActive;

    public String title;
    public String description;
    public String subtitle;

    public List<HistoryEntry> history;
    public BigDecimal balanceDue;
    /**
     * True whenever a batch is attached, whatever the value of isBatchScheduled.
     */
    public boolean hasBatch() {
        return batch != null;
    }

    public int statusCode;
    public String paymentId;
    public int rank;

    public TaxPayment sourcePayment;

    public ScheduledPayment() {

    }

    /**
     * isRecurring is true only when both the schedule and its inner frequency are non-null and not
     * one-time; isOneTime is left unchanged.
     */
    public void setFrequency(FrequencySchedule frequency) {
        this.frequency = frequency;
        boolean isRecurring = frequency != null &&
                frequency.frequency != null &&
                !frequency.frequency.oneTime;
        this.isRecurring = isRecurring;
    }

    public void setTitle(String title) {
    }

    public String getReference() {
        return reference;
    }

    public void setBatchScheduled(boolean isScheduled) {
        isBatchScheduled = isScheduled;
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

    public void setSourcePayment(TaxPayment sourcePayment) {
        this.sourcePayment = sourcePayment;
    }
}
