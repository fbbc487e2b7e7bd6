/*
 * Holds one payment's payee, dates, amount, schedule and status flags, with the amount starting at
 * zero. It decides from this state whether the payment may be edited.
 */
package app.payments;

import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import bank.payments.schedule.FrequencySchedule;

import app.account.model.Account;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * A one-time payment, or the root of a recurring payment schedule.
 */
public class Payment implements Serializable {
    public String id;
    public String payeeName;
    public Calendar nextDate;
    public Calendar lastDate;

    public Payee payee;

    public BigDecimal amount = BigDecimal.ZERO;

    public Account bankAccount;

    public boolean recurring;
    public FrequencySchedule schedule;
    public String memo;

    public String referenceId;
    public String deliveryOption;
    public String paymentRef;
    public String description;
    public Calendar endDate;
    public Calendar startDate;
    public NonBusinessDayOption nonBusinessDayOption;
    public BucketEntry recurrence;
    public ConfigState status;
    public boolean cancelled;
    public boolean expired;

    public boolean isEditable() {
        // A cancelled payment returns true first. Otherwise, a missing schedule or a frequency id
        // equal to ScheduleOptions.ONE_TIME_FREQUENCY gives false, and any other frequency gives
        // true. A schedule that is set needs a non-null frequency.
        if (this.cancelled) {
            return true;
        }
        //noinspection ConstantConditions
        if ((this.schedule == null) || (this.schedule.frequency.itemId.equals
                (ScheduleOptions.ONE_TIME_FREQUENCY))) {
            return false;
        }
        return true;
    }
}
