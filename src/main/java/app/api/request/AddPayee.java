package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.InfoRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

/**
 * Requests the add-payee call for the given payee type. The response is returned without handling,
 * and nothing is flagged for reload.
 */
public class AddPayee extends SamiCall<BaseResponse> {

  public final String payeeType;

  public AddPayee(String payeeType) {
    super(4);
    timeoutInSeconds = 104;
    this.payeeType = payeeType;
  }

  @Override public BaseResponse perform(RequestConfig config) {
    InfoRequest request = new InfoRequest(config);
    String type = this.payeeType;
    Map<String, String> params = AppGlobals.newParams();
    params.put("olddid", AppGlobals.environment.getOldDeviceId());
    params.put("osversion", AppGlobals.environment.getOsVersion());
    params.put("session", AppGlobals.environment.session.id);
    params.putAll(request.parameters.toMap());
    // The type is put after the request parameters and overrides any payeetype key they carry.
    params.put("payeetype", type);
    return new BaseResponse(ApiClient.sendJsonRequest("addpayee", params), true);
  }
}
