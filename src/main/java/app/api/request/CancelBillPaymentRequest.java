/*
 * Cancels a scheduled bill payment by sending its template id to the "ppcancelschedulebillpayment"
 * endpoint. perform builds the common, device and session parameters and lets the PayeeRequest
 * config's parameters override them. On success the listener store's menu is marked stale.
 */
package app.api.request;

import com.dortevik.App;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class CancelBillPaymentRequest extends SamiCall<BaseResponse> {

  private final String templateId;

  public CancelBillPaymentRequest(final String templateId) {
    super(7);
    this.templateId = templateId;
    timeout = 106;
  }

  @Override
  public BaseResponse perform(final RequestConfig config) {

    BaseRequest request = new PayeeRequest(config);
    final String TEMPLATE_ID = this.templateId;
    // create request params with the mandatory parameters
    Map<String, String> requestParams = AppGlobals.buildCommonParams();

    // add (or override) parameters
    requestParams.put("olddid", AppGlobals.config.getAndroidId());
    requestParams.put("osversion", AppGlobals.config.getOsVersion());
    requestParams.put("session", AppGlobals.config.session.text);

    // override previous parameters
    requestParams.putAll(request.config.getParams());
    // Put after putAll, so a template_id in the config's parameters cannot replace the one given
    // to the constructor.
    requestParams.put("template_id", TEMPLATE_ID);

    BaseResponse response = new BaseResponse(
        ApiClient.sendJsonRequest("ppcancelschedulebillpayment", requestParams),
        true);
    if (response.isSuccess()) {
      // Only the stale flag is set; the menu data itself is not modified here, and a failed
      // response leaves the flag unchanged.
      App.instance.getListener().menu.stale = true;

    }

    return response;
  }
}
