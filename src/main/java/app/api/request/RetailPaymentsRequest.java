/*
 * Loads retail payments with two "getretailpayments" calls. The first builds a PaymentStore from
 * the response. The second passes option "taxpayments" and loads tax payments into the same store,
 * using the shared item index. When both succeed, it hands the store to the listener and copies
 * the store's pay formatter items, selected options and extras into the shared repository
 * selection. It then collects the due scheduled payments, and onResultReady turns that list into a
 * badge count.
 */
package app.api.request;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.account.model.Transaction;
import app.core.AppGlobals;
import app.core.KeyedRegistry;
import app.net.api.ApiClient;
import app.payments.api.Selection;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.request.KycRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.users.PaymentStore;
import api.response.BaseResponse;
import api.response.ValueResponse;

import java.text.ParseException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailPaymentsRequest extends SamiCall {
	public RetailPaymentsRequest() {
		super(3310);
		this.timeout = 104;
	}

	@Override
	public void onResultReady(BaseResponse result) {
		// Requires a PaymentStore value. onResultReady reads the due list filled in perform.
		ValueResponse response = (ValueResponse) result;
		PaymentStore store = (PaymentStore) response.value;
		// Posts the number of due scheduled payments under the retail approvals button id.
		App.instance.getListener().dispatcher.put(R.id.btn_retail_plus_approvals, store.getDueScheduledPayments().size());
	}

	@Override
	public BaseResponse perform(RequestConfig config) throws ParseException, JSONException {
		BaseRequest request = new CardRequest(config);

		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());

		BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("getretailpayments", params), true);
		PaymentStore items = null;

		if (response.isSuccess()) {
			JSONObject json = new JSONObject(response.getMessage());
			items = new PaymentStore(json);
		}

		// On failure items stays null, and the ValueResponse wraps null with the failed first
		// response.
		ValueResponse<PaymentStore> result = new ValueResponse<PaymentStore>(response, items);
		if (result.isSuccess()) {
			items = result.value;
			BaseRequest taxRequest = new KycRequest(config);

			KeyedRegistry<Transaction> transactions = App.instance.getListener().itemIndex;

			params = AppGlobals.buildCommonParams();
			params.put("olddid", AppGlobals.config.getDeviceId());
			params.put("osversion", AppGlobals.config.getOsVersion());
			params.put("session", AppGlobals.config.session.text);
			params.putAll(taxRequest.config.getParams());
			params.put("option", "taxpayments");

			// The second call rebuilds the session parameters with KycRequest's config plus the
			// tax option.
			BaseResponse taxResponse = new BaseResponse(ApiClient.sendJsonRequest("getretailpayments", params), false);
			if (taxResponse.isSuccess()) {
				JSONObject json = new JSONObject(taxResponse.getMessage());
				items.load(json, transactions);
			}
			// From here on, the result carries the tax call's status and wraps the store loaded so
			// far.
			result = new ValueResponse<PaymentStore>(taxResponse, items);
			if (result.isSuccess()) {
				Selection repository = App.instance.getListener().repository;

				items = result.value;
				// Both the store's formatter and the repository are cast to Selection.Default; any
				// other type throws ClassCastException.
				Selection.Default base = (Selection.Default) items.getPayFormatter();

				App.instance.getListener().setFenbeRia(items);

				Selection.Default target = (Selection.Default) repository;
				target.setItems(base.items.value);
				target.setSelectedOptions(base.getSelectedOptions());
				target.setExtras(base.getExtras());

				// The onResultReady badge counts what this collects.
				items.collectDueScheduledPayments();
			}
		}
		return result;
	}
}
