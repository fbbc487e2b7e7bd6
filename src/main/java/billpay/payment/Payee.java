/*
 * Builds a payee from one JSON record and exposes it through the account interface. It reads the
 * id, name, nickname, account details and payment method. It also parses the frequency and
 * end-condition choices the payee offers, an expedite flag, and the earliest normal and expedited
 * deliver-by dates. Balance and currency queries return null.
 */
package billpay.payment;

import android.text.TextUtils;

import app.res.Analytics;

import d.y.AppUtils;

import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition.TerminateOption;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.format.DateFormats;

public class Payee implements app.account.model.Account
{
	public final String payeeId;
	public final String name;
	public final String nickname;
	public final String accountNumber;
	public final String paymentMethod;
	public final String formattedAccountId;
	public final List<FrequencyOption> frequencyOptions;
	public final List<TerminateOption> terminateOptions;
	public final boolean expediteEligible;
	public final Date earliestDeliverByDate;
	public final Date earliestDeliverByDateExpedited;

	public List<FrequencyOption> getFrequencyOptions() { return frequencyOptions; }

	public List<TerminateOption> getTerminateOptions() { return terminateOptions; }

	public Date getEarliestDeliverByDate() { return earliestDeliverByDate; }

	public Date getEarliestDeliverByDateExpedited() { return earliestDeliverByDateExpedited; }

	public boolean isExpediteEligible() { return expediteEligible; }

	public String getPaymentMethod() { return paymentMethod; }

	public Payee(JSONObject json) throws JSONException
	{
		payeeId = json.getString("id");
		name = json.getString("name");
		// A missing or null nickname becomes an empty string, so nickname is never null.
		nickname = json.isNull("nickname") ? "" : json.optString("nickname");
		accountNumber = Analytics.optStringOrNull(json, "accountNumber");
		formattedAccountId = Analytics.optStringOrNull(json, "accountIDFormatted");
		paymentMethod = Analytics.optStringOrNull(json, "paymentMethod");
		Analytics.optStringOrNull(json, "status");

		// The list is null, not empty, when the key is missing or null, so callers must check for
		// null first. An empty array gives an empty list.
		frequencyOptions = json.isNull("billpaymentFrequencyOptions") ? null : new ArrayList<>();
		if (!json.isNull("billpaymentFrequencyOptions"))
		{
			JSONArray options = json.getJSONArray("billpaymentFrequencyOptions");
			for (int i = 0; i < options.length(); i++) {
				// Whatever the parser returns is added, including a null.
				frequencyOptions.add(AppUtils.parseFrequencyType(options.getJSONObject(i)));
			}
		}

		terminateOptions = json.isNull("billpaymentTerminateConditionOptions") ? null : new ArrayList<>();
		if (!json.isNull("billpaymentTerminateConditionOptions"))
		{
			JSONArray options = json.getJSONArray("billpaymentTerminateConditionOptions");
			for (int i = 0; i < options.length(); i++) {
				TerminateOption option = AppUtils.parseEndCondition(options.getJSONObject(i));
				// Entries that parse to null are skipped, so this list can be shorter than its
				// array.
				if (option != null)
					terminateOptions.add(option);
			}
		}

		Analytics.optStringOrNull(json, "phone");
		Analytics.optStringOrNull(json, "email");

		AppUtils.parseAddress(json);

		expediteEligible = json.optBoolean("expediteEligible");

		String earliestDeliverByDateStr = Analytics.optStringOrNull(json, "earliestDeliverByDate");
		// TextUtils.isEmpty covers both null and "", so either leaves the date null.
		if (!TextUtils.isEmpty(earliestDeliverByDateStr)) this.earliestDeliverByDate = DateFormats.parseDate(earliestDeliverByDateStr);
		else this.earliestDeliverByDate = null;

		String earliestDeliverByDateStrExpedited = Analytics.optStringOrNull(json, "earliestDeliverByDateExpedited");
		if (!TextUtils.isEmpty(earliestDeliverByDateStrExpedited)) this.earliestDeliverByDateExpedited = DateFormats.parseDate(earliestDeliverByDateStrExpedited);
		else this.earliestDeliverByDateExpedited = null;
	}

	public String getPayeeId() {
		return payeeId;
	}

	@Override
	public String getName() {
		// The name alone is shown when the nickname is empty or already appears inside the name;
		// otherwise the result is "name - nickname". For example, "City Water" with nickname
		// "Water" stays "City Water", and with "Home" it becomes "City Water - Home".
		return TextUtils.isEmpty(nickname) || name.contains(nickname) ? name : name + " - " + nickname;
	}

	@Override
	public String getNickname() {
		// Returns the formatted account id, not the nickname field.
		return formattedAccountId;
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public BigDecimal getCurrentBalance() {
		// A payee has no balance, so both balance getters return null.
		return null;
	}

	@Override
	public BigDecimal getAvailableBalance() {
		return null;
	}

	@Override
	public String getCurrency() {
		return null;
	}
}
