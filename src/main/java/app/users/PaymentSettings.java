/*
 * Serializable payment settings filled by PaymentStore: permission switches, currencies,
 * originating ids, frequency lists and terminate options. optionsFor picks the frequency choices
 * for a payment.
 */
package app.users;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;

import java.io.Serializable;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class PaymentSettings implements Serializable {
    public boolean canCreatePayees;
    public boolean achUnbalancedEnabled;
    public boolean recurringWiresEnabled;
    public boolean recurringAchEnabled;
    public boolean sameDayAchDebitEnabled;
    public boolean sameDayAchCreditEnabled;





    public boolean isSameDayAchCreditEnabled() {
        return sameDayAchCreditEnabled;
    }

    public boolean isSameDayAchDebitEnabled() {
        return sameDayAchDebitEnabled;
    }
    public List<Currency> currencies;
    public List<OriginatingId> originatingIds;
    public List<FrequencyOption> frequencies;
    public List<FrequencyOption> recurringFrequencies;
    public List<TerminateCondition.TerminateOption> terminateOptions;
    public FrequencyOption oneTimeOption;

    public List<FrequencyOption> optionsFor(ScheduledPayment payment) {
        // payment must be non-null. A missing recurrence, a missing frequency or a one-time
        // frequency each give a one-element list holding oneTimeOption, which is null if no
        // one-time frequency was parsed. Otherwise the recurring frequencies are returned.
        if (payment.recurrence == null || payment.recurrence.frequency == null
                || payment.recurrence.frequency.oneTime) {
            return Collections.singletonList(oneTimeOption);
        }

        return recurringFrequencies;
    }
}
