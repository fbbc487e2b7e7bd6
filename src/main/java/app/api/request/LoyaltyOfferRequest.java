/*
 * Fetches the details of a single loyalty offer by id from "loyaltyofferdetails". After the usual
 * layered parameters, offer_id is put last, so the constructor's id takes precedence over the
 * config's parameters. On success the raw message text is placed, unparsed, in a Bundle under the
 * offer-details extra key and attached to the response.
 */
package app.api.request;

import android.os.Bundle;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class LoyaltyOfferRequest extends SamiCall<BaseResponse> {
  private final String offerId;

  public LoyaltyOfferRequest(final String offerId) {
    super(8);
    timeout = 104;
    this.offerId = offerId;
  }

  @Override
  public BaseResponse perform(RequestConfig config) {
    BaseRequest request = new JoinRequest(config);

    String id = offerId;
    // create request params with the mandatory parameters
    Map<String, String> requestParams = AppGlobals.buildCommonParams();

    // add (or override) parameters
    requestParams.put("olddid", AppGlobals.config.getAndroidId());
    requestParams.put("osversion", AppGlobals.config.getOsVersion());
    requestParams.put("session", AppGlobals.config.session.text);

    // override previous parameters
    requestParams.putAll(request.config.getParams());
    // Added after putAll so the config cannot override the offer id.
    requestParams.put("offer_id", id);

    BaseResponse response = new BaseResponse(
        ApiClient.sendJsonRequest("loyaltyofferdetails", requestParams),
        false);
    if (response.isSuccess()) {
      Bundle bundle = new Bundle();
      // The message is stored as a plain string; on failure no bundle is assigned to the response
      // here.
      bundle.putString("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_DETAILS", response.getMessage());
      response.bundle = bundle;
    }
    return response;
  }
}
