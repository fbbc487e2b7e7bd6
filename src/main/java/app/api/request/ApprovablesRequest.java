package app.api.request;

import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.FeedbackRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import billpay.model.NameValue;
import billpay.model.Transaction;
import billpay.model.TransactionGroup;
import text.format.DateFormats;
import text.format.MoneyFormats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Fetches approvables and stores them as a TransactionGroup, with the pending key, in the
 * AccountDataStore hook.
 */
public class ApprovablesRequest extends SamiCall<BaseResponse> {
	public ApprovablesRequest() {
		super(1);
		this.timeout = 104;
	}

	@Override
	public BaseResponse perform(RequestConfig config) throws JSONException {
		BaseRequest request = new FeedbackRequest(config);

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());

		Map<String, String> details = ApiClient.sendJsonRequest("approvables", params);
		BaseResponse result = new BaseResponse(details, false);

		if (result.isSuccess()) {
			final String pendingKey = result.data.get("pendingkey");
			final String message = result.getMessage();

			// The message is a JSON array. Each "approvable" is itself a JSON string and is parsed
			// a second time.
			JSONArray array = new JSONArray(message);

			ArrayList<Transaction> transactions = new ArrayList<Transaction>();
			for (int i = 0; i < array.length(); i++) {
				String payload = array.getJSONObject(i).getString("approvable");
				JSONObject j = new JSONObject(payload);

				Transaction t = new Transaction();
				// The approvable id is stored in payeeName.
				t.payeeName = j.getString("approvableid");

				// Amounts and the date are optional. A null or missing value leaves the field
				// unset.
				if (!j.isNull("creditamount4calculation")) {
					t.amount = MoneyFormats.parseDecimal(j.getString("creditamount4calculation"));
				}
				if (!j.isNull("debitamount4calculation")) {
					t.totalAmount = MoneyFormats.parseDecimal(j.getString("debitamount4calculation"));
				}
				if (!j.isNull("sortamount4calculation")) {
					t.extraAmount = MoneyFormats.parseDecimal(j.getString("sortamount4calculation"));
				}
				if (!j.isNull("date4calculation")) {
					Calendar when = Calendar.getInstance();
					// Converted to a Calendar in the default time zone.
					when.setTime(DateFormats.parseDate(j.getString("date4calculation")));
					t.date = when;
				}

				// html, approvablestatus, approvabletype and approvableoptions are required. A
				// missing one throws JSONException.
				t.reference = j.getString("html");
				t.status = j.getString("approvablestatus");
				t.type = j.getString("approvabletype");

				JSONArray og = j.getJSONArray("approvableoptions");
				ArrayList<NameValue> options = new ArrayList<NameValue>();
				for (int g = 0; g < og.length(); g++) {
					JSONObject opt = og.getJSONObject(g);
					// Takes only the first key of each option object. An empty object throws
					// NoSuchElementException.
					String key = opt.keys().next();
					String val = opt.getString(key);
					options.add(new NameValue(key, val));
				}
				t.attributes = options;

				transactions.add(t);
			}

			TransactionGroup group = new TransactionGroup(pendingKey, transactions);

			((AccountDataStore) AppGlobals.hook).setApprovals(group);
		}
		return result;
	}
}
