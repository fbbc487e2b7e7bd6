package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.SaveAlertRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

/** Handles the server call to delete the alert phone number */
public class DeleteAlertPhone extends SamiCall<BaseResponse> {

  public final String phoneNumber;

  /**
   * Constructor
   * @param type  Determines which feature is calling; 2 selects task 9, any other value task 8
   * @param phone the phone number to delete
   */
  public DeleteAlertPhone(int type, String phone) {
    super(type == 2 ? 9 : 8);
    timeout = 104;
    phoneNumber = phone;
  }

  @Override
  public BaseResponse perform(RequestConfig config) {
    SaveAlertRequest request = new SaveAlertRequest(config);
    String phone = this.phoneNumber;
    Map<String, String> params = AppGlobals.buildCommonParams();
    params.put("olddid", AppGlobals.config.getAndroidId());
    params.put("osversion", AppGlobals.config.getOsVersion());
    params.put("session", AppGlobals.config.session.text);
    params.putAll(request.config.getParams());
    // The phone number goes in after the request parameters, so it overrides any same-named key
    // from them.
    params.put("phone_number", phone);
    // The response is returned unchanged, and no listener is flagged for reload.
    return new BaseResponse(ApiClient.sendJsonRequest("deletealertphonenumber", params), true);
  }
}
