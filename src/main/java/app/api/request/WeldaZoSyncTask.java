/*
 * Synchronizes a hard token by posting its credential id and two one-time passwords to
 * hard_token_synchronize, including hrt_intent only when the current session is valid. The
 * response is returned as built, with no local state changed.
 */
package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ReceiptRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import account.model.HardTokenCredential;

import java.util.Map;

public class WeldaZoSyncTask extends SamiCall<BaseResponse> {

    public final HardTokenCredential tokenData;
    public final String hrtIntent;

    @Override public BaseResponse perform(RequestConfig requestConfig) {
        // All three token values are checked before anything is built or sent; a null tokenData
        // itself throws NullPointerException here instead.
        if (tokenData.credentialId == null || tokenData.otp1 == null || tokenData.otp2 == null)
            throw new IllegalArgumentException("Insufficient data provided for sync");

        final BaseRequest request = new ReceiptRequest(requestConfig);

        final HardTokenCredential data = this.tokenData;
        final String intent = this.hrtIntent;

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Without a valid session the intent given to the constructor is left out of the request.
        if (AppGlobals.config.session.isValid())
            params.put("hrt_intent", intent);

        params.put("credential_id", data.credentialId);
        params.put("otp1", data.otp1);
        params.put("otp2", data.otp2);

        return new BaseResponse(ApiClient.sendJsonRequest("hard_token_synchronize", params), false);
    }

    /**
     * Passes 1372 to the base constructor and, unlike most of these tasks, leaves timeout at its
     * inherited value.
     */
    public WeldaZoSyncTask(final HardTokenCredential tokenData, String action) {
        super(1372);
        this.tokenData = tokenData;
        this.hrtIntent = action;
    }

}
