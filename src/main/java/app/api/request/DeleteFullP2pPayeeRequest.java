/*
 * Removes a person-to-person payee by id with the "fullp2pdeletepayee" call. On success it marks
 * the shared checklist stale; the response is returned as received.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.QuoteRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import e.g.f.l.transfers.Recipient;

import java.util.Map;

public class DeleteFullP2pPayeeRequest extends SamiCall<BaseResponse> {
	public final Recipient payee;

	public DeleteFullP2pPayeeRequest(Recipient payee) {
		super(4);
		this.payee = payee;
		this.timeout = 102;
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
		BaseRequest request = new QuoteRequest(config);
		Recipient payee = this.payee;

		// remove payee
		Map<String, String> params = AppGlobals.buildCommonParams();
		params.put("olddid", AppGlobals.config.getDeviceId());
		params.put("osversion", AppGlobals.config.getOsVersion());
		params.put("session", AppGlobals.config.session.text);
		params.putAll(request.config.getParams());
		// The payee is identified only by its id; no other payee field is sent.
		params.put("payee_id", payee.getId());

		BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("fullp2pdeletepayee", params), true);
		if (response.isSuccess()) {
			// Only a successful delete sets the stale flag. A failed response leaves the flag
			// untouched.
			App.instance.getListener().checklist.stale = true;
		}
		return response;
	}
}
