/*
 * Deletes a c2c payee by id on the server and, on success, removes the matching entry from the
 * account store's local state, so the list changes without a reload. The request carries the
 * common device, session and config parameters plus the payee id.
 */
package app.api.request;

import app.core.AppGlobals;
import app.core.ServiceMarker;
import e.g.f.l.ids.Identifier;
import app.net.api.ApiClient;
import app.cards2.AccountStore;
import app.request.BaseRequest;
import app.request.PaymentsRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import com.dortevik.App;

import java.util.Map;

public class DeleteC2cPayeeTask extends SamiCall<BaseResponse> {
    public final Identifier payeeId;

    public DeleteC2cPayeeTask(Identifier payeeId) {
        super(2);
        timeout = 102;
        this.payeeId = payeeId;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PaymentsRequest(config);
        ServiceMarker services = App.instance.getListener().services;
        Identifier payeeId = this.payeeId;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // payeeId must not be null, because its value is read here.
        params.put("payee_id", payeeId.value);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("deletec2cpayee", params), true);
        if (response.isSuccess()) {
            AccountStore accountStore = (AccountStore) services;
            // The entry is looked up in accountLiveData by the same id and then removed from
            // accountsState. The cast requires services to be an AccountStore.
            accountStore.accountsState.value.remove(accountStore.accountLiveData.entries.get(payeeId));
        }
        return response;
    }
}
