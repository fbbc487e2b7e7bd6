/*
 * Calls newaccts with only the common device, OS and session parameters plus the alert-list config
 * parameters. It returns the reply wrapped in a BaseResponse without parsing it.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.AlertListRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class NewAccountsRequest extends SamiCall<BaseResponse> {
   public NewAccountsRequest() {
      super(7604);
      this.timeout = 104;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      AlertListRequest request = new AlertListRequest(config);
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      // The config's parameters are added last, so they win over any duplicate keys set just
      // above.
      params.putAll(request.config.getParams());
      Map<String, String> result = ApiClient.sendJsonRequest("newaccts", params);
      BaseResponse response = new BaseResponse(result, true);
      return response;
   }
}
