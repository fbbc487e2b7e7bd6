/*
 * Asks the "deletepin" endpoint to remove the stored PIN. It sends only the shared device, OS,
 * session and config parameters and returns the response without inspecting it.
 */
package app.api.request;

import java.util.Map;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

/**
 * <p>
 * DeletePinRequest allows the user to delete it's stored PIN
 * </p>
 *
 */
public class DeletePinRequest extends SamiCall<BaseResponse> {

    public DeletePinRequest() {
        super(7);
        this.timeout = 105;
    }

    @Override
    public BaseResponse perform(final RequestConfig config) {
        // DevicePreferenceRequest is used only for its config parameters.
        final BaseRequest request = new DevicePreferenceRequest(config);
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        // No success check is made here, so callers must read the response themselves.
        return new BaseResponse(ApiClient.sendJsonRequest("deletepin", data), true);
    }
}
