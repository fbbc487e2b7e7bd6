/*
 * Sends a payee type to the addpayee endpoint along with the shared device, OS-version and session
 * parameters plus the request config's own parameters, and returns the server reply wrapped in a
 * BaseResponse.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.InfoRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class AddPayee extends SamiCall<BaseResponse> {

  public final String payeeType;

  public AddPayee(String payeeType) {
    super(4);
    timeout = 104;
    this.payeeType = payeeType;
  }

  @Override public BaseResponse perform(RequestConfig config) {
    InfoRequest request = new InfoRequest(config);
    String type = this.payeeType;
    Map<String, String> params = AppGlobals.buildCommonParams();
    params.put("olddid", AppGlobals.config.getAndroidId());
    params.put("osversion", AppGlobals.config.getOsVersion());
    params.put("session", AppGlobals.config.session.text);
    // Config parameters go in after the shared ones, so a config key with the same name replaces
    // the shared value; payeetype is put last and wins over any config entry of that name.
    params.putAll(request.config.getParams());
    params.put("payeetype", type);
    return new BaseResponse(ApiClient.sendJsonRequest("addpayee", params), true);
  }
}
