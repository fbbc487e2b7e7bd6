/*
 * Builds an immutable bill payment from one JSON history record. It parses date strings into Dates
 * and the amount into a BigDecimal. When both a frequency and an end condition are present, it
 * also builds a recurring schedule. The payment id and amount are required and throw JSONException
 * when absent. Other values are read so that they may be null. The getters return the fields, and
 * a few of them normalise display text.
 */
package billpay.payment;

import app.res.Analytics;

import d.y.AppUtils;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import bank.payments.schedule.TerminateCondition.TerminateOption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import text.format.DateFormats;
import text.format.MoneyFormats;

public class BillPayment implements Serializable
{
	public final boolean pending;
	public final boolean recurring;
	public final boolean allowNextPaymentModification;
	public final boolean allowNextPaymentDelete;
	public final Date paymentDate;
	public final String payee;
	public final String paymentId;
	public final String payeeId;
	public final String payeeNickname;
	public final String payeeFormattedAccountId;
	public final String fromAccountFormattedId;
	public final String fromAccountNumber;
	public final String type;
	public final FrequencySchedule recurringSchedule;
	public final Date sendDate;
	public final Date estimatedDeliveryDate;
	public final BigDecimal amount;
	public final String memo;
	public final String status;

	public BillPayment(JSONObject json) throws JSONException
	{
		// getString throws JSONException when the id is missing, so one bad record fails the page
		// that contains it.
		paymentId = json.getString("billpayment_id");
		// isNull is true for a missing key as well as an explicit JSON null. Either case gives a
		// null date instead of a parse.
		paymentDate = json.isNull("billpaymentDate") ? null : DateFormats.parseDate(json.getString("billpaymentDate"));
		payee = Analytics.optStringOrNull(json, "billpaymentPayee");
		payeeNickname = Analytics.optStringOrNull(json, "billpaymentPayeeNickName");
		payeeId = Analytics.optStringOrNull(json, "billpaymentPayeeID");
		amount = MoneyFormats.parseDecimal(json.getString("billpaymentAmount4calculation"));

		String pendingStr = Analytics.optStringOrNull(json, "billpaymentPending");
		// Only the exact string "1" marks the payment pending. "0", "true" and a missing value all
		// give false.
		pending = pendingStr != null && pendingStr.equals("1");
		// optBoolean gives false when the key is absent. This flag is independent of whether a
		// schedule gets built.
		recurring = json.optBoolean("is_recurring");

		payeeFormattedAccountId = Analytics.optStringOrNull(json, "billpaymentPayeeAccountIDFormatted");
		fromAccountFormattedId = Analytics.optStringOrNull(json, "billpaymentFromAccountIDFormatted");
		fromAccountNumber = Analytics.optStringOrNull(json, "billpaymentFromAccountNumber");
		type = Analytics.optStringOrNull(json, "billpaymentType");
		FrequencyOption frequency = json.isNull("billpaymentFrequency") ? null : AppUtils.parseFrequencyType(json.getJSONObject("billpaymentFrequency"));
		String numberOfPayments = Analytics.optStringOrNull(json, "billpaymentRemainingCount");
		Date terminationDate = json.isNull("recurring_end_date") ? null : DateFormats.parseDate(json.getString("recurring_end_date"));
		// An empty or "0" remaining count is treated as no count. For example, "0" becomes null,
		// while "12" later becomes Integer 12 under NUMBER.
		if (numberOfPayments != null && (numberOfPayments.isEmpty() || numberOfPayments.equals("0")))
			numberOfPayments = null;
		TerminateOption end = json.isNull("recurring_terminate_condition") ? null : AppUtils.parseEndCondition(json.getJSONObject("recurring_terminate_condition"));
		// A schedule is built only when both the frequency and the end condition are non-null.
		// Otherwise recurringSchedule is null, even when is_recurring is true.
		if (frequency != null && end != null)
		{
			Object value = null;
			// The end condition decides which parsed value travels with it: END_DATE takes the
			// termination date and NUMBER takes the remaining count.
			switch (end) {
				case END_DATE:
					value = terminationDate;
					break;
				case NUMBER:
					// A count that is not numeric makes Integer.valueOf throw
					// NumberFormatException.
					value = numberOfPayments == null ? null : Integer.valueOf(numberOfPayments);
					break;
				// NONE keeps a null value.
				case NONE:
			}
			recurringSchedule = new FrequencySchedule(frequency, new TerminateCondition(end, value));
		}
		else
			recurringSchedule = null;

		sendDate = json.isNull("billpaymentSendDate") ? null : DateFormats.parseDate(json.getString("billpaymentSendDate"));
		estimatedDeliveryDate = json.isNull("billpaymentEstDeliveryDate") ? null : DateFormats.parseDate(json.getString("billpaymentEstDeliveryDate"));
		memo = Analytics.optStringOrNull(json, "billpaymentMemo");
		status = Analytics.optStringOrNull(json, "billpaymentStatus");

		// Both flags default to false when their keys are absent.
		this.allowNextPaymentModification = json.optBoolean("allowNextPaymentOnlyModification");
		this.allowNextPaymentDelete = json.optBoolean("allowNextPaymentOnlyDelete");
	}

	public Date getPaymentDate() { return paymentDate; }

	public boolean isPending() { return pending; }

	public boolean isRecurring() { return recurring; }

	public boolean canDeleteNextPayment() { return allowNextPaymentDelete; }

    public boolean canModifyNextPayment() { return allowNextPaymentModification; }

	public BigDecimal getAmount() { return amount; }

	public FrequencySchedule getRecurringSchedule() { return recurringSchedule; }

	public Date getSendDate() { return sendDate; }

	public Date getEstimatedDeliveryDate() { return estimatedDeliveryDate; }

	public String getFromAccountFormattedId() { return fromAccountFormattedId; }

	public String getFromAccountNumber() { return fromAccountNumber; }

	/**
	 * Null and the literal text "null" both give an empty string, so this getter never returns
	 * null.
	 */
	public String getMemo() { return memo == null || memo.equals("null") ? "" : memo; }

	public String getId() { return paymentId; }

	public String getPayeeFormattedAccountId() { return payeeFormattedAccountId; }

	public String getPayeeId() { return payeeId; }

    /**
     * The nickname is added after " - " only when it is non-null, non-empty and not the text
     * "null". For example, payee "Gas" with nickname "Home" gives "Gas - Home". The payee itself
     * may be null.
     */
    public String getPayeeDisplayName() {
        if (payeeNickname != null && !payeeNickname.equals("") && !payeeNickname.equals("null"))
            return payee + " - " + payeeNickname;
        else
            return payee;
    }

	public String getStatus() { return status; }

	public String getType() { return type; }
}
