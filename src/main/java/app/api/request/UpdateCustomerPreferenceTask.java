/*
 * Posts one customer preference of type ACCOUNTORDER with the given value to
 * updatecustomerpreference and returns the response without inspecting it. Parameters are layered
 * common first, then device, OS, session and DevicePreferenceRequest config values, with valuetype
 * and value last.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.DevicePreferenceRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * Performs a request to update the account order preference.
 */
public class UpdateCustomerPreferenceTask extends SamiCall<BaseResponse> {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public UpdateCustomerPreferenceTask(String value) {
        super(3);
        timeout = 105;

        this.value = value;
    }

    // *********************************************************************************************
    // MEMBERS
    // *********************************************************************************************

    public String value;

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(RequestConfig requestConfig) {
        final BaseRequest request = new DevicePreferenceRequest(requestConfig);

        final String value = this.value;

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // valuetype and value are put after the config parameters, so they override any same keys
        // supplied there.
        params.put("valuetype", "ACCOUNTORDER");
        params.put("value", value);

        final BaseResponse httpResponse =
                new BaseResponse(ApiClient.sendJsonRequest("updatecustomerpreference", params), true);

        return httpResponse;
    }
}
