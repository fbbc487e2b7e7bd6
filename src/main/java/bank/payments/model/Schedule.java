/*
 * Serializable scheduled payment record filled by ScheduleParser.
 */
package bank.payments.model;

import bank.payments.schedule.FrequencySchedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Schedule implements Serializable {
    public BigDecimal amount = BigDecimal.ZERO;
    public String frequency;
    public Date nextDate;
    public String fundingAccountId;

    /**
     * Exact, case-sensitive comparison; throws NullPointerException when frequency is null, which
     * ScheduleParser leaves when "type" is missing.
     */
    public boolean isManual() {
        return frequency.equals("Manual");
    }

    public boolean isRecurring() {
        return frequency.equals("Recurring");
    }

    public Account account;
    public FrequencySchedule scheduledPayment;
    public Beneficiary termination;
    public String id;

    public String getId() {
        return id;
    }
}
