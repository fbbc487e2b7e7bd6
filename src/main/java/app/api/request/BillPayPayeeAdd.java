/*
 * Submits a new bill-pay payee described by a Transfer object, whose fields carry the payee
 * details, and writes the server's answers back onto that same object. perform collects the
 * filled-in fields into an "answers" JSON string next to the session parameters, then calls
 * "billpay_payee_add". On success it merges the response into the payee and puts the payee in the
 * result bundle for the caller.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import bank.payments.model.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BillPayPayeeAdd extends SamiCall<BaseResponse> {
	public final Transfer payee;

	public BillPayPayeeAdd(Transfer payee) {
		super(5);
		this.timeout = 104;
		this.payee = payee;
	}

	@Override
	public BaseResponse perform(RequestConfig config) throws JSONException {
		BaseRequest request = new CalendarRequest(config);
		Transfer payee = this.payee;

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());
		// Declares which prompt kinds the client is able to answer.
		params.put("prompts_supported", "Merchant,AccountConfirmation,AccountAddressPhone");

		HashMap<String, String> answers = new HashMap<>();

		if (payee.transferId != null) {
			answers.put("payee_id", payee.transferId);
		}
		// name
		String payeename = payee.option == null ? payee.fromAccount : payee.option.label;
		answers.put("merchant_name", payeename);
		// nickname
		if (payee.toAccount != null && !payee.toAccount.isEmpty()) {
			answers.put("nickname", payee.toAccount);
		}
		// zip code
		if (payee.reference != null && !payee.reference.isEmpty()) {
			answers.put("zip_code", payee.reference);
		}
		// contact
		if (payee.contact != null) {
			answers.put("address1", payee.contact.name);
			answers.put("address2", payee.contact.line1);
			answers.put("city", payee.contact.city);
			answers.put("state", payee.contact.state);
			answers.put("zip_code", payee.contact.postalCode);
		}
		// phone
		if (payee.status != null && !payee.status.isEmpty()) {
			// Strips every non-digit, so "(555) 123-4567" becomes "5551234567".
			answers.put("phone", payee.status.replaceAll("[^\\d]", ""));
		}
		// account number
		if (payee.recipientEmail != null && !payee.recipientEmail.isEmpty()) {
			answers.put("account_number", payee.recipientEmail);
		}
		// flag
		if (payee.isFlagged()) {
			// The key is added only when the flag is true, so its value here is always "true".
			answers.put("account_number_confirmed", String.valueOf(payee.isFlagged()));
		}

		if (!answers.isEmpty()) {
			JSONObject json = new JSONObject(answers);
			params.put("answers", json.toString());
		}

		BaseResponse result = new BaseResponse(ApiClient.sendJsonRequest("billpay_payee_add", params), true);
		if (result.isSuccess()) {
			JSONObject json = new JSONObject(result.getMessage());
			// The payee is changed in place, so the payee field of this call also reflects the
			// server's answers afterward.
			PaymentJsonParser.applyPayeeAnswers(payee, json);

			Bundle bundle = new Bundle();
			bundle.putSerializable("com.dortevik.intent.extra.PAYEE", payee);
			result.bundle = bundle;
		}
		return result;
	}
}
