/*
 * Deletes a loan transfer by its identifier: perform sends the identifier's value as id in the
 * loan_transfer_delete request and returns the response. A successful delete marks the app
 * listener's settings data as stale so it is loaded again, and a failed one leaves it untouched.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import e.g.f.l.ids.Identifier;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.UserRequest;
import app.service.request.config.RequestConfig;

public final class DeleteLoanTransferTask extends SamiCall<BaseResponse> {

    public final Identifier transfer;

    public final boolean notify;

    public DeleteLoanTransferTask(Identifier transfer, boolean notify) {
        super(4);
        this.timeout = 106;
        this.transfer = transfer;
        this.notify = notify;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest userRequest = new UserRequest(config);
        // Only the identifier's value string reaches the request, and transfer must be non-null.
        String value = transfer.value;
        Map<String, String> buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        // Config parameters are added after the common ones and override any shared key. id is put
        // last, so nothing overwrites it.
        buildRequestParams.putAll(userRequest.config.getParams());
        buildRequestParams.put("id", value);
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("loan_transfer_delete", buildRequestParams), true);
        if (baseResponse.isSuccess()) {
            App.instance.getListener().settings.stale = true;
        }
        return baseResponse;
    }
}
