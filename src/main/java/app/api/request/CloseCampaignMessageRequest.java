/*
 * Sends a marketing_messages value to the closecampaignmessage endpoint, building the rest of the
 * parameters from a DefaultRequest through AppGlobals.buildRequestParams.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.DefaultRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import api.response.BaseResponse;

import java.util.Map;

public class CloseCampaignMessageRequest extends SamiCall<BaseResponse> {
    public final String messages;

    public CloseCampaignMessageRequest(String messages) {
        super(6201);
        this.messages = messages;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        DefaultRequest request = new DefaultRequest(config);
        String messages = this.messages;
        Map<String, String> params = AppGlobals.buildRequestParams(request);
        // The string is sent exactly as passed to the constructor; no splitting or checking
        // happens here.
        params.put("marketing_messages", messages);
        return new BaseResponse(ApiClient.sendJsonRequest("closecampaignmessage", params), true);
    }
}
