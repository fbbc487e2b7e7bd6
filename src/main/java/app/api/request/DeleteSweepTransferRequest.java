package app.api.request;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.MessageRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

/**
 * Deletes one sweep transfer by id through MessageRequest config.
 */
public class DeleteSweepTransferRequest extends SamiCall<BaseResponse> {

    public String transferId;

    public DeleteSweepTransferRequest(String transferId) {
        super(3);
        this.transferId = transferId;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new MessageRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());
        map.put("transfer_id", transferId);
        // Built with false as the second argument. On success the response message is put into the bundle of
        // this response; the sweep list is not flagged stale.
        BaseResponse response = new BaseResponse(ApiClient.execute("deletesweeptransfer", map), false);
        if (response.isSuccess()) {
            MessageRequest.applyMessageText(response);
        }
        return response;
    }
}
