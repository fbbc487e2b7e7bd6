/*
 * Reports marketing messages as viewed by sending the given marketingMessages string to
 * "updatecampaignmessageview" with the DefaultRequest parameters. The response is returned with no
 * success handling and no stale flags.
 */
package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.DefaultRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class UpdateCampaignMessageViewRequest extends SamiCall<BaseResponse> {

    public final String marketingMessages;

    public UpdateCampaignMessageViewRequest(String marketingMessages) {
        // No timeout is assigned, so the call keeps whatever the SamiCall constructor sets.
        super(6202);
        this.marketingMessages = marketingMessages;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        DefaultRequest request = new DefaultRequest(config);
        Map<String, String> map = AppGlobals.buildRequestParams(request);
        map.put("marketing_messages", marketingMessages);
        return new BaseResponse(ApiClient.execute("updatecampaignmessageview", map), true);
    }
}
