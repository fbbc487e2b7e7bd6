package app.api.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import e.g.f.l.transfers.TransferConfig;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.QuoteRequest;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import app.sami.task.SamiCall;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Loads the full list of P2P payments and hands the returned configuration to the app hook.
 */
public class P2pPaymentsRequest extends SamiCall<BaseResponse> {

    public P2pPaymentsRequest() {
        super(1);
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new QuoteRequest(config);
        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Request parameters go in last, so they override any common or session key of the same
        // name.
        params.putAll(request.config.getParams());

        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("fullp2ppayments", params), false);

        // Only a successful message is parsed and passed on. The cast assumes AppGlobals.hook is
        // an AccountDataStore, or a ClassCastException is thrown. A failure comes back unchanged.
        if (response.isSuccess()) {
            ((AccountDataStore) AppGlobals.hook).applySecurityPrompts(new TransferConfig(new JSONObject(response.getMessage())));
        }

        return response;
    }
}
