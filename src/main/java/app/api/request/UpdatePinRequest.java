/*
 * Sends a new PIN to updatepin with the device and session params and the DevicePreferenceRequest
 * config params, and returns the response without changing local state.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.service.request.config.RequestConfig;

public class UpdatePinRequest extends SamiCall<BaseResponse> {

    /**
     * Not final, so it can be reassigned before perform copies it into a local.
     */
    public String pin;

    public UpdatePinRequest(String pin) {
        super(6);
        this.pin = pin;
        this.timeout = 105;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new DevicePreferenceRequest(config);
        String pin = this.pin;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Placed after the config params, so it replaces any pin key they carry.
        params.put("pin", pin);
        return new BaseResponse(ApiClient.sendJsonRequest("updatepin", params), true);
    }
}
