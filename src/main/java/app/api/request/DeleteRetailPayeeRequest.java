/*
 * Sends a delete for one payee to the "deleteretailpayee" endpoint and returns the raw response.
 * Nothing is parsed, so no JSON exception can arise and no @SneakyThrows is needed.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.users.PayeeRecord;

/**
 * Delete Retail Payee Request
 *
 */
public class DeleteRetailPayeeRequest extends SamiCall<BaseResponse> {

    /**
     * The payee for deletion.
     */
    public final PayeeRecord payee;

    public DeleteRetailPayeeRequest(PayeeRecord payee) {
        super(17);
        timeout = 102;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new CardRequest(sessionConfiguration);
        // Read before the params are built, so a null payee throws NullPointerException here,
        // before any network call.
        String payeeId = payee.payeeId;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Put after the config params so a config entry with the same key cannot replace the payee
        // id.
        params.put("payee_id", payeeId);
        return new BaseResponse(ApiClient.send("deleteretailpayee", params), true);
    }
}
