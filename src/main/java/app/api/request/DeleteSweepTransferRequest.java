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
        Map<String, String> map = AppGlobals.newParams();
        map.put("olddid", AppGlobals.environment.getDeviceId());
        map.put("osversion", AppGlobals.environment.getOsVersion());
        map.put("session", AppGlobals.environment.session.id);
        map.putAll(request.config.asMap());
        map.put("transfer_id", transferId);
        // Built with false as the second argument. On success the sweep list is refreshed from
        // this response rather than flagged stale.
        BaseResponse response = new BaseResponse(ApiClient.execute("deletesweeptransfer", map), false);
        if (response.isSuccessful()) {
            MessageRequest.refreshSweepTransfers(response);
        }
        return response;
    }
}
