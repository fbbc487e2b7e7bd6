/*
 * Serializable bag of payment configuration and state: flags, option lists, selected bills, loaded
 * payments and start and end date builders.
 */
package app.payments.model.payment;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentSettings implements Serializable {

    public boolean enabled;
    public String paymentStatus;
    public String paymentId;
    public List<TerminateCondition.TerminateOption> optionTypes = new ArrayList<>();
    public List<Beneficiary> extras;
    public Payment.PaymentBuilder startDate, endDate;
    public List<FrequencyOption> feeOptions;
    public List<FrequencyOption> deliveryOptions = new ArrayList<>();
    public AccountRef defaults;
    public List<Bill> selections = new ArrayList<>();
    public List<Payment> items = new ArrayList<>();
    public boolean visible;
    public List<String> notes = new ArrayList<>();
    public Payer state;
    public boolean scheduled;
    public boolean locked;
    public boolean recurringEnabled;
    public boolean ccSameDayOnly;

    /**
     * True only when a Payer is present and its enabled flag is set; a null state gives false.
     */
    public boolean hasCustomers() {
        return state != null && state.enabled;
    }

    /**
     * Drops both date builders in one call, so start and end are always reset together.
     */
    public void clearDates() {
        startDate = null;
        endDate = null;
    }

    /**
     * Appends to the existing list, which starts empty; a null argument makes addAll throw
     * NullPointerException.
     */
    public void addItems(List<Payment> list) {
        items.addAll(list);
    }

    public void setVisible(boolean b) {
        visible = b;
    }
}
