package app.api.request;

import app.banking.net.call.ServiceCall;
import app.banking.service.ServiceContext;
import app.request.DefaultRequest;
import app.service.request.config.RequestConfig;
import app.banking.service.http.ServiceClient;
import api.response.BaseResponse;

import java.util.Map;

/**
 * Sends the given string unchanged as marketing_messages. No category is set here.
 */
public class CloseCampaignMessageRequest extends ServiceCall<BaseResponse> {
    public final String messages;

    public CloseCampaignMessageRequest(String messages) {
        super(6201);
        this.messages = messages;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        DefaultRequest request = new DefaultRequest(config);
        String messages = this.messages;
        Map<String, String> params = ServiceContext.defaultParams(request);
        params.put("marketing_messages", messages);
        return new BaseResponse(ServiceClient.call("closecampaignmessage", params), true);
    }
}
