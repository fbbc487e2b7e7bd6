/*
 * Calls onboard with only the common device and session params and the JobRequest config params;
 * it has no fields and returns the response as built.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JobRequest;
import app.service.request.config.RequestConfig;

public class OnboardRequest extends SamiCall<BaseResponse> {

    public OnboardRequest() {
        super(1005);
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new JobRequest(config);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Config params are added last, so they override any earlier key with the same name.
        params.putAll(request.config.getParams());
        return new BaseResponse(ApiClient.sendJsonRequest("onboard", params), true);
    }

}
