/*
 * Parses a payee's schedule JSON into an amount, a start date and a non-business-day option id.
 * When the frequency id matches one in the given ScheduleOptions, it also builds a
 * FrequencySchedule whose end comes from a payment count, an end date, or neither.
 */
package app.payments;

import app.res.Analytics;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;

import text.format.DateFormats;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recurrence schedule of a payee's payments.
 */
@SuppressWarnings("ConstantConditions")
public class PaymentSchedule implements Serializable {
    public final BigDecimal amount;
    public final Calendar startDate;
    public final String nonBusinessDayOption;
    public FrequencySchedule occurrence;

    public PaymentSchedule(final JSONObject element,
                           final ScheduleOptions scheduleOptions) throws JSONException {
        // Each of these keys may be missing or JSON null; in that case its field is left null
        // instead of throwing.
        this.amount = element.isNull("amount4calculation") ? null : new BigDecimal(element.getString("amount4calculation"));
        this.startDate = element.isNull("startingdate4calculation") ? null : DateFormats
                .toCalendar(DateFormats.parseDate(element.getString("startingdate4calculation")));
        this.nonBusinessDayOption = element.isNull("nonbusinessdayoption") ? null : element.getString("nonbusinessdayoption");

        // When no frequency option matches the id, findFrequency returns null, occurrence stays
        // null and Payee.hasSchedule reports false.
        final FrequencyOption frequency = scheduleOptions.findFrequency
                (element.isNull("frequency") ? null : element.getString("frequency"));
        final String untilDate = Analytics.optStringOrNull(element, "untilbutnotafter4calculation");
        final Integer numberOfPayments = element.isNull("untiltotalpayments") ? null :
                element.getInt("untiltotalpayments");

        if (frequency != null) {
            final TerminateCondition terminateCondition;
            // A nonzero payment count takes precedence over an end date, and a count of 0 counts
            // as unset. So a count of 0 with an until date gives END_DATE, and having neither
            // gives NONE.
            if ((numberOfPayments != null) && (numberOfPayments != 0)) {
                terminateCondition = new TerminateCondition(TerminateCondition.TerminateOption.NUMBER, numberOfPayments);
            } else if (untilDate != null) {
                terminateCondition = new TerminateCondition(TerminateCondition.TerminateOption.END_DATE, DateFormats.parseDate(untilDate));
            } else {
                terminateCondition = new TerminateCondition(TerminateCondition.TerminateOption.NONE, null);
            }
            this.occurrence = new FrequencySchedule(frequency, terminateCondition);
        }
    }
}
