/*
 * Deletes an internal p2p payee by id and, on success, drops the matching payee from the
 * navigator's schedule state. The parameters come from buildRequestParams on a P2pPaymentsRequest,
 * with only payeeId added.
 */
package app.api.request;

import app.core.AppGlobals;
import e.g.f.l.ids.Identifier;
import app.net.api.ApiClient;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import account.api.Inbox;
import com.dortevik.App;

import java.util.Map;

public class DeleteInternalP2pPayeeTask extends SamiCall<BaseResponse> {
    public final Identifier payeeId;

    public DeleteInternalP2pPayeeTask(Identifier payeeId) {
        super(18);
        timeout = 106;
        this.payeeId = payeeId;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        P2pPaymentsRequest request = new P2pPaymentsRequest(config);
        Inbox navigator = App.instance.getListener().navigator;
        Identifier payeeId = this.payeeId;

        Map<String, String> params = AppGlobals.buildRequestParams(request);
        params.put("payeeId", payeeId.value);

        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("internal_p2p_payee_delete", params), true);
        if (response.isSuccess()) {
            // The payee is found through navigator.payees by the same Identifier used in the
            // request, and that object is then removed from scheduleState.
            navigator.scheduleState.value.remove(navigator.payees.entries.get(payeeId));
        }
        return response;
    }
}
