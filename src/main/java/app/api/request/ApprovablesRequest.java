/*
 * Fetches the items awaiting approval and turns each one into a Transaction inside a
 * TransactionGroup on the shared account store. perform builds the common session parameters and
 * sends the "approvables" call. Only on success does it parse the response message as a JSON
 * array; each element carries a nested JSON string under "approvable". The group also keeps the
 * "pendingkey" value from the response data. The store is replaced as a side effect, while the
 * caller gets back the unparsed BaseResponse.
 */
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
		// Request-specific parameters go in last, so any key they share with the common set
		// overwrites it.
		params.putAll(request.config.getParams());

		Map<String, String> details = ApiClient.sendJsonRequest("approvables", params);
		BaseResponse result = new BaseResponse(details, false);

		if (result.isSuccess()) {
			final String pendingKey = result.data.get("pendingkey");
			final String message = result.getMessage();

			// The message must be a JSON array. Anything else throws JSONException out of perform
			// before the store is touched.
			JSONArray array = new JSONArray(message);

			ArrayList<Transaction> transactions = new ArrayList<Transaction>();
			for (int i = 0; i < array.length(); i++) {
				// Each element holds the approvable as a JSON-encoded string, so it has to be
				// parsed a second time.
				String payload = array.getJSONObject(i).getString("approvable");
				JSONObject approvableJson = new JSONObject(payload);

				Transaction transaction = new Transaction();
				transaction.payeeName = approvableJson.getString("approvableid");

				// The four calculation fields are optional. A missing key or a JSON null leaves
				// the matching Transaction field at its default.
				if (!approvableJson.isNull("creditamount4calculation")) {
					transaction.amount = MoneyFormats.parseDecimal(approvableJson.getString("creditamount4calculation"));
				}
				if (!approvableJson.isNull("debitamount4calculation")) {
					transaction.totalAmount = MoneyFormats.parseDecimal(approvableJson.getString("debitamount4calculation"));
				}
				if (!approvableJson.isNull("sortamount4calculation")) {
					transaction.extraAmount = MoneyFormats.parseDecimal(approvableJson.getString("sortamount4calculation"));
				}
				if (!approvableJson.isNull("date4calculation")) {
					Calendar when = Calendar.getInstance();
					when.setTime(DateFormats.parseDate(approvableJson.getString("date4calculation")));
					transaction.date = when;
				}

				transaction.reference = approvableJson.getString("html");
				transaction.status = approvableJson.getString("approvablestatus");
				transaction.type = approvableJson.getString("approvabletype");

				JSONArray optionArray = approvableJson.getJSONArray("approvableoptions");
				ArrayList<NameValue> options = new ArrayList<NameValue>();
				for (int index = 0; index < optionArray.length(); index++) {
					JSONObject opt = optionArray.getJSONObject(index);
					// Each option object is read as a single pair, and only its first key as
					// iterated becomes the name. For example, {"approve":"Y"} yields
					// NameValue("approve","Y"). An empty object throws NoSuchElementException from
					// next().
					String key = opt.keys().next();
					String val = opt.getString(key);
					options.add(new NameValue(key, val));
				}
				transaction.attributes = options;

				transactions.add(transaction);
			}

			// The store is set only after every element has parsed. A failure part way through
			// throws and leaves the previous group in place.
			TransactionGroup group = new TransactionGroup(pendingKey, transactions);

			((AccountDataStore) AppGlobals.hook).setApprovals(group);
		}
		return result;
	}
}
