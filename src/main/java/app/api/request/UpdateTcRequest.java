/*
 * Sends a terms type and value to updatetc with the common device and session params and the
 * JobRequest config params, and returns the response unchanged.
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

public class UpdateTcRequest extends SamiCall<BaseResponse> {

    /**
     * Sent as tctype; together with value it forms the whole request-specific payload.
     */
    public final String tcType;
    public final String value;

    public UpdateTcRequest(String tcType, String value) {
        super(1001);
        this.tcType = tcType;
        this.value = value;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new JobRequest(config);
        String tcType = this.tcType;
        String value = this.value;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // These two keys are set after the config params, so they override any keys of the same
        // name from it.
        params.put("tctype", tcType);
        params.put("value", value);

        return new BaseResponse(ApiClient.sendJsonRequest("updatetc", params), true);
    }

}
