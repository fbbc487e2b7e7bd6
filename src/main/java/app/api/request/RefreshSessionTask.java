/*
 * Asks the server to refresh the current session, sending only the common device, session and
 * config parameters. The response is returned as is, and no local state or stored session is
 * changed.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SessionInfoRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;

import java.util.Map;

public class RefreshSessionTask extends SamiCall<BaseResponse> {
    /**
     * No timeout is set here, unlike the other tasks, so it keeps whatever value SamiCall gives
     * it.
     */
    public RefreshSessionTask() {
        super(99906);
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new SessionInfoRequest(config);

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        return new BaseResponse(ApiClient.sendJsonRequest("refreshsession", params), true);
    }
}
