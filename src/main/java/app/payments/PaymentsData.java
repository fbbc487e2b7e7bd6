/*
 * Builds the payments data from one JSON object: schedule options, payees, scheduled and history
 * payments, editable payee fields and two flags, all held in final fields. Schedule options are
 * parsed first because payee schedules look up their frequencies in them. Payees are parsed before
 * payments because the payee list is passed to the payment parser. The no-argument constructor
 * gives empty collections instead.
 */
package app.payments;

import d.y.AppUtils;

import app.res.Analytics;

import text.format.DateFormats;
import text.format.MoneyFormats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of all payments and payees.
 *
 */
public class PaymentsData implements Serializable {
    public final List<Payment> scheduledPayments;
    public final List<Payment> historyPayments;
    public final List<Payee> payees;
    public final Set<PayeeEditableField> editableFields;
    public final ScheduleOptions scheduleOptions;
    public final boolean sendOnDate;
    public final boolean lastPaymentDisplay;

    public PaymentsData(JSONObject data) throws JSONException {
        // Missing flags read as false here, while the no-argument constructor sets sendOnDate to
        // true.
        this.sendOnDate = data.optBoolean("send-on-date");
        // scheduleoptions, payeeInfo, scheduledpayments, historypayments and payeeeditables are
        // all required; if any one is missing, a JSONException is thrown.
        this.scheduleOptions = new ScheduleOptions(data.getJSONObject("scheduleoptions"));
        final JSONArray payeeElements = data.getJSONArray("payeeInfo");
        this.payees = parsePayees(payeeElements, this.scheduleOptions);
        this.scheduledPayments = AppUtils.parsePayments(data.getJSONArray("scheduledpayments"),
                this.sendOnDate, this.payees);
        this.historyPayments = AppUtils.parsePayments(data.getJSONArray("historypayments"),
                this.sendOnDate, this.payees);
        // Unknown editable keys are dropped by parseSet instead of failing the load.
        this.editableFields = PayeeEditableField.parseSet(data.getJSONArray("payeeeditables"));
        this.lastPaymentDisplay = data.optBoolean("is_payee_lastpayment_display");
    }

    public PaymentsData() {
        this.scheduledPayments = new ArrayList<Payment>();
        this.historyPayments = new ArrayList<Payment>();
        this.payees = new ArrayList<Payee>();
        this.editableFields = EnumSet.noneOf(PayeeEditableField.class);
        this.scheduleOptions = new ScheduleOptions();
        this.sendOnDate = true;
        this.lastPaymentDisplay = false;
    }

    /**
     * Reads each payee entry into a Payee in array order, looking up schedule frequencies in the
     * options passed in.
     */
    private List<Payee> parsePayees(final JSONArray elements,
                                       final ScheduleOptions scheduleOptions) throws JSONException {
        final List<Payee> payees = new ArrayList<Payee>();
        for (int i = 0; i < elements.length(); ++i) {
            final JSONObject payeeElement = elements.getJSONObject(i);
            final Payee payee = new Payee();

            payee.payeeTemplateId = Analytics.optStringOrNull(payeeElement, "template_id");
            payee.name = Analytics.optStringOrNull(payeeElement, "name");
            String displayName = payeeElement.isNull("displayname") ? "" : payeeElement
                                .optString("displayname");
            // A display name equal to name is cleared, so name "Rent" with displayname "Rent"
            // stores an empty string. A null name never matches, so the display name is kept.
            payee.displayName = displayName.equals(payee.name) ? "" : displayName;
            if (!payeeElement.isNull("payfrombankaccount")) {
                // The paying bank account is created only when payfrombankaccount is present.
                // Otherwise bankAccount stays null and getBankAccountNumber returns an empty
                // string.
                final JSONObject bankAccountObject = payeeElement.getJSONObject("payfrombankaccount");
                final BankAccount bankAccount = new BankAccount();
                Analytics.optStringOrNull(bankAccountObject, "name");
                bankAccountObject.optBoolean("isdefault");
                bankAccount.accountNumber = Analytics.optStringOrNull(bankAccountObject, "accountnumber");
                Analytics.optStringOrNull(bankAccountObject, "accountIDFormatted");
                payee.bankAccount = bankAccount;
            }
            // A missing or JSON-null paytoaccount becomes an empty string, so accountNumber is
            // never null after parsing.
            String accountNumber = payeeElement.isNull("paytoaccount") ? "" : payeeElement.optString("paytoaccount");
            payee.setAccountNumber(accountNumber);
            payee.setAccountNumberDisplay(Analytics.optStringOrNull(payeeElement, "paytoaccount4display"));
            Analytics.optStringOrNull(payeeElement, "lastUpdated");
            // The last payment date and amount are parsed only when present; otherwise they stay
            // null.
            payee.lastPaymentDate = payeeElement.isNull("lastpaymentdate") ? null :
                    DateFormats.parseDate(payeeElement.getString("lastpaymentdate"));
            payee.lastPaymentAmount = payeeElement.isNull("lastpaymentamount") ? null :
                    MoneyFormats.parseDecimal(payeeElement.getString("lastpaymentamount"));
            // Without paytoaddress, the payee keeps the empty PostalAddress from its field initializer.
            if (!payeeElement.isNull("paytoaddress")) {
                payee.setAddress(AppUtils.parseAddress(payeeElement.getJSONObject("paytoaddress")));
            }
            if (!payeeElement.isNull("schedule")) {
                // Schedule frequencies are looked up in the options that were parsed before the
                // payees.
                payee.schedule = new PaymentSchedule(payeeElement.getJSONObject("schedule"),
                        scheduleOptions);
            }
            if (!payeeElement.isNull("memo")) {
                payeeElement.optString("memo");
            }
            payeeElement.optBoolean("is_electronic");
            
            payees.add(payee);
        }
        return payees;
    }

    public List<Payment> getAllPayments() {
        // Returns a new list, scheduled payments first and then history, holding the same Payment
        // objects.
        final List<Payment> payments = new ArrayList<Payment>();
        payments.addAll(this.scheduledPayments);
        payments.addAll(this.historyPayments);
        return payments;
    }

    public boolean isLastPaymentDisplay() {
        return lastPaymentDisplay;
    }

    public Set<PayeeEditableField> getEditableFields() {
        return this.editableFields;
    }

    public List<Payee> getPayees() {
        return this.payees;
    }

    public ScheduleOptions getScheduleOptions() {
        return this.scheduleOptions;
    }

    public boolean isSendOnDate() {
        return this.sendOnDate;
    }

    /**
     * Finds the first editable scheduled payment to the given payee.
     *
     * @param payeeTemplateId Template id of the payee.
     * @return The payment, or null if there is none.
     */
    public Payment findPaymentByPayee(final String payeeTemplateId) {
        // Returns the first match in list order that is also editable; a matching payment that
        // isn't editable is skipped and the search goes on. Every scheduled payment must have a
        // payee with a template id.
        for (final Payment sp : this.scheduledPayments) {
            if (sp.payee.payeeTemplateId.equals(payeeTemplateId)) {
                if (sp.isEditable()) {
                    return sp;
                }
            }
        }
        return null;
    }
}
