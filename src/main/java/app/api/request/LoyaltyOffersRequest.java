/*
 * Requests loyalty offers near a given location. On success it parses the JSON message into an
 * OfferList, which is stored in a fresh bundle on the response.
 */
package app.api.request;

import android.location.Location;
import android.os.Bundle;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.account.offer.OfferList;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.JoinRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class LoyaltyOffersRequest extends SamiCall<BaseResponse> {
   /**
    * Must be non-null, since perform reads its latitude and longitude.
    */
   public final Location location;

   public LoyaltyOffersRequest(Location location) {
      super(9);
      this.timeout = 104;
      this.location = location;
   }

   @Override
   @SneakyThrows
   public BaseResponse perform(RequestConfig config) {
      JoinRequest request = new JoinRequest(config);
      // Coordinates are sent as Double.toString text, so 40.5 becomes "40.5", and a value as small
      // as 0.0001 is sent in exponent form as "1.0E-4".
      String latitude = String.valueOf(location.getLatitude());
      String longitude = String.valueOf(location.getLongitude());
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      params.put("latitude", latitude);
      params.put("longitude", longitude);
      Map<String, String> result = ApiClient.sendJsonRequest("loyaltyoffers", params);
      BaseResponse response = new BaseResponse(result, false);
      if(response.isSuccess()) {
         // A new Bundle replaces response.bundle, so anything already in it is not carried over;
         // on failure the bundle is left as it was.
         Bundle bundle = new Bundle();
         OfferList offers = new OfferList(new JSONObject(response.getMessage()));
         bundle.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS", offers);
         response.bundle = bundle;
      }

      return response;
   }
}
