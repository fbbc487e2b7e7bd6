/*
 * Sends one device preference update by taking the shared request parameters built for this
 * request, adding the value type and value, and wrapping the JSON reply.
 */
package app.request;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class DevicePreferenceRequest extends BaseRequest {

  public DevicePreferenceRequest(RequestConfig config) {
    super(config);
  }

  public BaseResponse updateDevicePreference(String cmd, String params) {

    final Map<String, String> requestParams = AppGlobals.buildRequestParams(this);
    // cmd is sent under "valuetype" and params under "value", replacing any base entries with
    // those keys.
    requestParams.put("valuetype", cmd);
    requestParams.put("value", params);

    final BaseResponse res =
        new BaseResponse(ApiClient.sendJsonRequest("updatecustomerdevicepreference", requestParams),
            true);

    return res;
  }

}
