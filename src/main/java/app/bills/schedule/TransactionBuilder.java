/*
 * Mutable, serializable record of one scheduled transfer, filled field by field by
 * ScheduleParser.parseSchedules with the amount, both accounts, server flags, dates and the
 * recurrence. Only setRecurrence does more than assign, because it keeps recurring consistent with
 * the schedule.
 */
package app.bills.schedule;

import app.account.model.Account;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.Named;
import e.g.f.l.ids.Identifier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransactionBuilder implements Serializable {

    public String description;
    public BigDecimal amount;
    public Account fromAccount;
    public Account toAccount;
    public String fromAccountLabel;
    public String toAccountLabel;
    public String type;

    /**
     * Transaction is enabled for modification
     */
    public boolean editable;

    /**
     * Transaction is enabled for deletion
     */
    public boolean deletable;

    /**
     * Transaction is recurring
     */
    public boolean recurring;

    /**
     * Transaction is pending
     */
    public boolean pending;

    public String status;

    public Named accountRef;
    public String scheduleId;
    public Date startDate;
    public FrequencySchedule recurrence;
    /**
     * The parser fills these from schedule_id and id, not from account numbers.
     */
    public Identifier fromAccountId;
    public Identifier toAccountId;

    public void setRecurrence(FrequencySchedule recurrence) {

        this.recurrence = recurrence;
        // recurring becomes false for a null schedule or a one-time frequency, so this overwrites
        // any value set directly, such as the parser's is_recurring flag.
        recurring = (null != recurrence) && !recurrence.frequency.oneTime;
    }

    public void setFromAccount(Account account) {

        fromAccount = account;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setAmount(BigDecimal amount) {

        this.amount = amount;
    }

    public void setStartDate(Date date) {

        startDate = date;
    }

    public void setToAccount(Account account) {

        toAccount = account;
    }
}
