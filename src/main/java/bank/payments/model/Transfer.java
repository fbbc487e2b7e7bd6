/*
 * Serializable record of a transfer, its schedules and the ordered steps of its exchange with the
 * bank. The step helpers read the steps list from the end: the last step is the newest.
 * requiresAddress uses that last step's type. The schedule helper exposes only the first
 * schedule's FrequencySchedule.
 */
package bank.payments.model;

import bank.payments.address.PostalAddress;
import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import bank.payments.schedule.FrequencySchedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Transfer implements Serializable {
    public String fromAccount;
    public String toAccount;
    public Date date;
    public BigDecimal amount;
    public String memo;
    public String recipientName;
    public String recipientEmail;
    public SelectableOption option;
    public boolean flagged;
    /**
     * Starts as an empty list, so getLastStep and getPreviousStep can call it directly on a new
     * Transfer.
     */
    public List<TransferStep> steps = new ArrayList<>();
    public List<String> errors;
    public List<Schedule> schedules;
    public BucketEntry networkInfo;

    public ConfigState network;
    public String note;

    public PostalAddress contact;
    /**
     * Unique id of transfer
     */
    public String transferId;

    public String reference;

    /**
     * A status of transfer
     */
    public String status;

    public List<String> tags;

    /**
     * Can return null even when schedules exist, because ScheduleParser leaves scheduledPayment
     * null when no frequency matched.
     */
    public FrequencySchedule getScheduledPayment() {
        if (hasSchedules()) {
            return schedules.get(0).scheduledPayment;
        }
        return null;
    }

    public TransferStep getLastStep() {
        if (!steps.isEmpty()) {
            return steps.get(steps.size() - 1);
        }
        return null;
    }

    /**
     * Example: for steps [A, B, C], passing C returns B and passing A returns null; indexOf uses
     * equals, so the first equal element decides the position.
     */
    public TransferStep getPreviousStep(final TransferStep step) {
        if (!steps.isEmpty() && steps.size() > 1 && steps.contains(step)) {
            if (steps.indexOf(step) > 0) {
                return steps.get(steps.indexOf(step) - 1);
            }
        }
        return null;
    }

    public void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public Date getDate() {
        return date;
    }

    public boolean hasSteps() {
        return (steps != null && !steps.isEmpty());
    }

    public boolean hasSchedules() {
        return (schedules != null && !schedules.isEmpty());
    }

    /** The bank's last answer asks for the payee's mailing address (a delivery method profile to add or update). */
    public boolean requiresAddress() {
        final TransferStep last = getLastStep();
        return last != null && (last.type == TransferStep.StepType.ADD_DELIVERY_METHOD || last.type == TransferStep.StepType.UPDATE_DELIVERY_METHOD);
    }
}
