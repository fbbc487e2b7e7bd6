package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JobRequest;
import app.service.request.config.RequestConfig;

/**
 * Sends a terms value for the given tcType. Both strings are passed through exactly as given.
 */
public class UpdateTcRequest extends SamiCall<BaseResponse> {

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
        Map<String, String> r = AppGlobals.buildCommonParams();
        r.put("olddid", AppGlobals.config.getAndroidId());
        r.put("osversion", AppGlobals.config.getOsVersion());
        r.put("session", AppGlobals.config.session.text);
        r.putAll(request.config.getParams());
        // Put after request.params is merged, so these replace any "tctype" or "value" keys from
        // it.
        r.put("tctype", tcType);
        r.put("value", value);

        return new BaseResponse(ApiClient.sendJsonRequest("updatetc", r), true);
    }

}
