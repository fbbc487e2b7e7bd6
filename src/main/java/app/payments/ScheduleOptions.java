/*
 * Parses the server's schedule choices into three lists, each kept in array order:
 * non-business-day options, termination kinds with their labels, and payment frequencies. The
 * lookups search these lists one by one by id and return null when nothing matches. The
 * no-argument constructor leaves all three lists empty, so every lookup on such an object returns
 * null.
 */
package app.payments;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;

import e.g.f.l.ids.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of schedule options: frequency, termination, and day alignment options.
 */
public class ScheduleOptions implements Serializable {
    /**
     * Frequency id that Payment.isEditable treats as a one-time payment, which is not editable.
     */
    public static final Identifier ONE_TIME_FREQUENCY = new Identifier("OneTime");

    public final List<NonBusinessDayOption> nonBusinessDayOptions;
    public final List<TerminateCondition.TerminateOption> terminateConditions;
    public final List<FrequencyOption> frequencies;

    public ScheduleOptions(final JSONObject root) throws JSONException {
        {
            // The NonBusinessDayOption, TerminateCondition and Frequency keys are all required; if
            // one is missing, a JSONException is thrown.
            final JSONArray options = root.getJSONArray("NonBusinessDayOption");
            final List<NonBusinessDayOption> nonBusinessDayOptions =
                    new ArrayList<NonBusinessDayOption>();
            for (int i = 0; i < options.length(); ++i) {
                // Each NonBusinessDayOption reads its own deliveryoption_id and deliveryoptionName
                // from the entry.
                nonBusinessDayOptions.add(new NonBusinessDayOption(options.getJSONObject(i)));
            }
            this.nonBusinessDayOptions = nonBusinessDayOptions;
        }

        {
            final JSONArray elements = root.getJSONArray("TerminateCondition");
            final List<TerminateCondition.TerminateOption> terminateConditions =
                    new ArrayList<TerminateCondition.TerminateOption>();
            for (int i = 0; i < elements.length(); ++i) {
                final JSONObject element = elements.getJSONObject(i);
                // Termination entries reuse the deliveryoption_id and deliveryoptionName keys, and
                // any id other than the two listed maps to NONE.
                final String key = element.getString("deliveryoption_id");
                final TerminateCondition.TerminateOption option;
                switch (key) {
                    case "UntilTotalPaymentsMade":
                        option = TerminateCondition.TerminateOption.NUMBER;
                        break;
                    case "UntilButNotAfterDate":
                        option = TerminateCondition.TerminateOption.END_DATE;
                        break;
                    default:
                        option = TerminateCondition.TerminateOption.NONE;
                        break;
                }
                // Stores the entry's display name in the label field of the chosen option.
                option.label = element.getString("deliveryoptionName");
                terminateConditions.add(option);
            }
            this.terminateConditions = terminateConditions;
        }

        {
            final JSONArray elements = root.getJSONArray("Frequency");
            final List<FrequencyOption> frequencies = new ArrayList<FrequencyOption>();
            for (int i = 0; i < elements.length(); ++i) {
                final JSONObject element = elements.getJSONObject(i);

                final NamedItem.NamedItemBuilder namedItemBuilder = new NamedItem.NamedItemBuilder();
                // Each frequency gets its id and name through a NamedItemBuilder, which is wrapped
                // in a FrequencyOptionBuilder.
                namedItemBuilder.itemId = new Identifier(element.getString("deliveryoption_id"));
                namedItemBuilder.itemName = element.getString("deliveryoptionName");

                final FrequencyOption.FrequencyOptionBuilder builder =
                        new FrequencyOption.FrequencyOptionBuilder(namedItemBuilder);
                frequencies.add(new FrequencyOption(builder));
            }
            this.frequencies = frequencies;
        }
    }

    public ScheduleOptions() {
        // Empty lists keep the getters non-null for data built without JSON.
        nonBusinessDayOptions = new ArrayList<NonBusinessDayOption>();
        terminateConditions = new ArrayList<TerminateCondition.TerminateOption>();
        frequencies = new ArrayList<FrequencyOption>();
    }

    public List<FrequencyOption> getFrequencies() {
        return this.frequencies;
    }

    /**
     * @param frequencyId Id of the frequency option.
     * @return The matching frequency option, or null if there is none.
     */
    public FrequencyOption findFrequency(final String frequencyId) {
        // Compares each option using Identifier.equals against an Identifier built from the given
        // string, and returns the first match. PaymentSchedule relies on the null result when no
        // id matches.
        final Identifier id = new Identifier(frequencyId);
        for (final FrequencyOption element : frequencies) {
            if (element.itemId.equals(id)) {
                return element;
            }
        }
        return null;
    }

    public List<NonBusinessDayOption> getNonBusinessDayOptions() {
        return this.nonBusinessDayOptions;
    }

    /**
     * @param id Id of the non-business day option.
     * @return The matching option, or null if there is none.
     */
    public NonBusinessDayOption findNonBusinessDayOption(final String id) {
        for (final NonBusinessDayOption nonBusinessDayOption : nonBusinessDayOptions) {
            // Compares the raw string value of each option's id with the argument, whereas
            // findFrequency compares Identifier objects; a null argument never matches.
            if (nonBusinessDayOption.getId().value.equals(id)) {
                return nonBusinessDayOption;
            }
        }
        return null;
    }

    public List<TerminateCondition.TerminateOption> getTerminateConditions() {
        return this.terminateConditions;
    }
}
