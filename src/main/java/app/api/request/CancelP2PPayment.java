/*
 * Cancels one peer-to-peer transfer and returns the server's reply. perform builds the usual
 * parameter map and adds the transfer id. It posts the map to the fullp2pcancelpayment endpoint.
 * On success it flags the listener's checklist data as stale so that it gets reloaded.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import e.g.f.l.transfers.Transfer;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.QuoteRequest;
import app.service.request.config.RequestConfig;

/** CancelP2PPayment is used to cancel a P2P payment. */
public class CancelP2PPayment extends SamiCall<BaseResponse> {
	public final Transfer payment;

	public CancelP2PPayment(Transfer payment) {
		super(3);
		this.payment = payment;
		this.timeout = 106;
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		BaseRequest request = new QuoteRequest(config);

		final Transfer payment = this.payment;

		final Map<String, String> map = AppGlobals.buildCommonParams();
		map.put("olddid", AppGlobals.config.getAndroidId());
		map.put("osversion", AppGlobals.config.getOsVersion());
		map.put("session", AppGlobals.config.session.text);
		// The config params are merged after the device and session keys, so a same-named key from
		// the config overrides them.
		map.putAll(request.config.getParams());

		map.put("transfer_id", payment.getId());

		final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("fullp2pcancelpayment", map), true);
		// A failed cancel leaves the checklist flag as it is, and the response is returned either
		// way.
		if (response.isSuccess())
			App.instance.getListener().checklist.stale = true;

		return response;
	}
}
