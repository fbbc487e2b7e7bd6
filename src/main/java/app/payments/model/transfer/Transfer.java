/*
 * Serializable transfer setup holding source aliases, outgoing and incoming requests, recipients
 * and recipient options, delivery and fee choices, and status flags. Its helpers check contacts
 * for favorites, look up a delivery option by name or id, and merge both request lists.
 */
package app.payments.model.transfer;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Transfer implements Serializable {
    public List<AccountAlias> sources = new ArrayList<>();
    public List<TransferRequest> fromAccounts = new ArrayList<>();
    public List<TransferRequest> toAccounts = new ArrayList<>();
    public List<Contact> recipients = new ArrayList<>();

    public boolean hasSchedule;
    public boolean allowsEdit;
    public boolean requiresApproval;
    public boolean cancelled;
    public boolean showExecutionDates;

    public List<FrequencyOption> deliveryOptions = new ArrayList<>();
    public List<DeliveryMethod> feeOptions = new ArrayList<>();

    /**
     * A shared immutable one-element list; because it is static, it is not part of each serialized
     * instance.
     */
    public final static List<TerminateCondition.TerminateOption> supportedFieldTypes = Collections.singletonList(TerminateCondition.TerminateOption.NUMBER);
    public List<Contact> recipientOptions = new ArrayList<>();

    /**
     * Returns false as soon as any contact in recipients or recipientOptions has favorite set, and
     * true when neither list has one, including when both are empty.
     */
    public boolean isComplete() {
        for (final Contact contact : recipients) {
            if (contact.favorite) {
                return false;
            }

        }
        for (final Contact contact : recipientOptions) {
            if (contact.favorite) {
                return false;
            }
        }
        return true;
    }

    public FrequencyOption findDeliveryOption(String value) {
        for(FrequencyOption option : deliveryOptions) {
            // Matches case-insensitively on the option's name or its id text and returns the first
            // hit in list order, or null; a null value matches nothing, since
            // equalsIgnoreCase(null) is false.
            if(option.itemName.equalsIgnoreCase(value) || option.itemId.value.equalsIgnoreCase(value)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, with toAccounts first and then fromAccounts; neither source
     * list is changed.
     */
    public List<TransferRequest> getAllAccounts() {
        List<TransferRequest> transferRequests = new ArrayList<>();
        transferRequests.addAll(toAccounts);
        transferRequests.addAll(fromAccounts);
        return transferRequests;
    }

    public List<Contact> getRecipients() {
        return recipients;
    }
}
