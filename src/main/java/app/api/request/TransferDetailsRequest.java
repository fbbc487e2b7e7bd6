/*
 * Fetches the details of one account-to-account transfer through "a2adetails" and updates that
 * TransferRequest in place. The request's memo is sent as the transfer id. A non-empty fee
 * replaces the request's amount, and the request is then marked not editable. A JSONException
 * skips the remaining parsing steps. The request, whether changed or not, is still returned in a
 * ValueResponse and placed in the bundle on success.
 */
package app.api.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.model.payee.PayeeStub;
import app.payments.model.transfer.TransferRequest;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.res.Analytics;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import api.response.ValueResponse;
import text.format.DateFormats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransferDetailsRequest extends SamiCall {
	public final TransferRequest value;

	public TransferDetailsRequest(TransferRequest value) {
		super(8);
		this.timeout = 104;
		this.value = value;
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		BaseRequest call = new TextShareRequest(config);
		TransferRequest request = this.value;

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(call.config.getParams());
		// The transfer id travels in the request's memo field.
		params.put("transfer_id", request.memo);

		Map<String,String> details = ApiClient.sendJsonRequest("a2adetails", params);
		try {
			JSONObject json = new JSONObject(details.get("message"));

			JSONObject info = json.getJSONObject("transfer");
			JSONArray txns = json.getJSONArray("transaction_logs");

			// isNull covers both a missing key and JSON null, and an empty string is skipped too.
			// A fee of "2.50" sets the amount to 2.50.
			if (!info.isNull("fee")) {
				String fee = Analytics.optStringOrNull(info, "fee");
				if (!TextUtils.isEmpty(fee)) {
					request.setAmount(new BigDecimal(fee));
				}
			}
			List<PayeeStub> payees = new ArrayList<>();
			for (int i = 0; i < txns.length(); i++) {
				JSONObject eventJson = txns.getJSONObject(i);
				PayeeStub payee = new PayeeStub();
				Analytics.optStringOrNull(eventJson, "event_description");
				DateFormats.parseDate(eventJson.getString("event_date"));

				payees.add(payee);
			}
			// Reached only when all parsing above succeeded; an earlier JSONException leaves the
			// request's editable state as it was.
			request.setEditable(false);
		} catch (JSONException jse) {}

		// Built from the raw details map even when parsing failed, so success depends only on the
		// response itself.
		ValueResponse<TransferRequest> result = new ValueResponse<TransferRequest>(details, true, request);
		if (result.isSuccess()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("transfer", request);
			result.bundle = bundle;
		}
		return result;
	}
}
