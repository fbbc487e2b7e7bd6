/*
 * Turns a JSON array of scheduled payments into Schedule objects, one per element and in the same
 * order. Each element's id, type, amount, funding account and next date are copied over. Its
 * frequency id is looked up in the caller's FrequencyOption list. Its termination condition is
 * read either as free text holding a count or as a named type. A FrequencySchedule that pairs the
 * matched option with that condition is attached only when the lookup succeeds.
 */
package app.payments.parser;

import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;
import bank.payments.model.Schedule;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import bank.payments.schedule.TerminateCondition.TerminateOption;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser {
    // Text without '/' or '-' that contains a number; group 3 holds the whole number
    public static final Pattern TERMINATION_PATTERN = Pattern.compile("^((?!.*/.*))((?!.*-.*)).*?(\\d+).*?$");


    /**
     * Any JSONException or parse failure in one element aborts the whole call, so the caller never
     * receives a partial list; an empty array returns an empty list without touching frequencies.
     */
    public static List<Schedule> parseSchedules(final JSONArray jsonScheduledPayments, final List<FrequencyOption> frequencies) throws JSONException {
        final List<Schedule> schedules = new ArrayList<>();

        for (int i = 0; i < jsonScheduledPayments.length(); i++) {
            final JSONObject jsonSchedule = jsonScheduledPayments.getJSONObject(i);
            final Schedule schedule = new Schedule();

            schedule.id = Analytics.optStringOrNull(jsonSchedule, "id");
            schedule.frequency = Analytics.optStringOrNull(jsonSchedule, "type");
            // amount is required here, since JSONObject.getString throws JSONException when the
            // key is absent.
            schedule.amount = MoneyFormats.parseDecimal(jsonSchedule.getString("amount"));
            schedule.fundingAccountId = Analytics.optStringOrNull(jsonSchedule, "funding_account_id");

            if (!jsonSchedule.isNull("start_date")) {
                final Date startDate = DateFormats.parseDate(jsonSchedule.getString("start_date"));
            }

            if (!jsonSchedule.isNull("next_date")) {
                schedule.nextDate = DateFormats.parseDate(jsonSchedule.getString("next_date"));
            }

            final String frequencyId = Analytics.optStringOrNull(jsonSchedule, "frequency");
            FrequencyOption selectedFrequency = null;
            // Linear search where the first option whose item id equals frequencyId wins; a null
            // or unknown frequencyId leaves selectedFrequency null.
            for (final FrequencyOption frequency : frequencies) {
                if (frequency.itemId.value.equals(frequencyId)) {
                    selectedFrequency = frequency;
                    break;
                }
            }

            // isNull is true for a missing key as well as for JSON null, so both become the empty
            // string, which holds no digit and matches no case, leaving NONE.
            final String terminationType = (jsonSchedule.isNull("termination_condition")) ? "" : jsonSchedule.optString("termination_condition");
            final Matcher matcher = TERMINATION_PATTERN.matcher(terminationType);
            TerminateOption terminateOption = TerminateOption.NONE;
            Object terminateValue = null;
            // Example: "12 payments" has no '/' or '-' and a run of digits, so it becomes NUMBER
            // with value 12, while "AfterNInstances" holds no digit and goes to the switch; a
            // digit run beyond int range makes Integer.valueOf throw NumberFormatException.
            if (matcher.matches()) {
                terminateOption = TerminateOption.NUMBER;
                terminateValue = Integer.valueOf(matcher.group(3));
            } else {
                // An AfterNInstances condition takes its count from instances, and only an
                // UntilDate condition takes the end date.
                switch (terminationType) {
                    case "AfterNInstances":
                        terminateOption = TerminateOption.NUMBER;
                        terminateValue = jsonSchedule.isNull("instances") ? null : Integer.valueOf(jsonSchedule.getString("instances"));
                        break;
                    case "UntilDate":
                        terminateOption = TerminateOption.END_DATE;
                        break;
                }
                // END_DATE can only come from the UntilDate case; without an end_date the option
                // stays END_DATE with a null value.
                if (terminateOption == TerminateOption.END_DATE && !jsonSchedule.isNull("end_date")) {
                    final Date endDate = DateFormats.parseDate(jsonSchedule.getString("end_date"));
                    terminateValue = endDate;
                }
            }

            // A schedule whose frequency found no match is still added but keeps scheduledPayment
            // null, and the termination data read above is dropped.
            if (selectedFrequency != null) {
                schedule.scheduledPayment = new FrequencySchedule(selectedFrequency, new TerminateCondition(terminateOption, terminateValue));
            }

            schedules.add(schedule);
        }

        return schedules;
    }
}
