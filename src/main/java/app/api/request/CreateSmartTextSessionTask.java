/*
 * Exchanges a token for a new smart-text session. perform sends the token with the common device,
 * session and config parameters and stores any session the server returns. It then passes the
 * response through AppUtils.applyServerConfig and returns the result. onResultReady hands that
 * result to AppUtils.updateRenmeTor.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SessionInfoRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import d.y.AppUtils;

import java.util.Map;

import org.json.JSONException;

public class CreateSmartTextSessionTask extends SamiCall<BaseResponse> {
    public final String token;

    public CreateSmartTextSessionTask(final String token) {
        super(99903);
        timeout = 101;
        this.token = token;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) throws JSONException {

        BaseRequest request = new SessionInfoRequest(config);
        final String newUa = token;


        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // The token is put after the config parameters, so it replaces any token key they carried.
        params.put("token", newUa);

        final BaseResponse response = new BaseResponse(
                ApiClient.sendJsonRequest("createsmarttextsession", params), false);
        // Store the session returned by the server.
        if (response.isSuccess()) {
            // The stored session changes before applyServerConfig gets the response, so later calls already use
            // it.
            AppGlobals.updateSession(response.data.get("session"), false);
        }
        // A failed response also goes through applyServerConfig; only the session update is
        // skipped for it.
        return AppUtils.applyServerConfig(response);
    }

    @Override
    public void onResultReady(BaseResponse result) throws JSONException {
        AppUtils.updateRenmeTor(result);

    }
}
