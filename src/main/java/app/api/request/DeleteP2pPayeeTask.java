/*
 * Deletes a p2p payee on the server and, on success, flags the listener's p2pPayees data stale
 * instead of editing it locally, so the list is fetched again. The parameters are the common
 * device, session and config values plus the id from P2pPayee.getPayeeId.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.AccountRequest;
import app.request.BaseRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import bank.payments.p2p.P2pPayee;
import com.dortevik.App;

import java.util.Map;

public final class DeleteP2pPayeeTask extends SamiCall<BaseResponse> {

	public final P2pPayee payee;

	public DeleteP2pPayeeTask(P2pPayee payee) {
		super(3);
        timeout = 102;
		this.payee = payee;
	}

	@Override
	public BaseResponse perform(RequestConfig config) {
        // AccountRequest supplies the config parameters merged in by putAll below.
        BaseRequest request = new AccountRequest(config);
        P2pPayee payee = this.payee;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("p2ppayee_id", payee.getPayeeId());
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("deletep2ppayee", params), true);
        if (response.isSuccess()) {
            App.instance.getListener().p2pPayees.stale = true;
        }
        return response;
	}
}
