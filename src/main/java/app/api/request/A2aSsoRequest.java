/*
 * Sends the a2a_sso call with the common device, OS and session parameters plus the config's own
 * parameters. On success it parses the response message as JSON into a web-request object, which
 * is returned in a new bundle on the response.
 */
package app.api.request;

import android.os.Bundle;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.parser.PaymentJsonParser;
import app.net.api.ApiClient;
import app.request.GoalRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class A2aSsoRequest extends SamiCall<BaseResponse> {
   public A2aSsoRequest() {
      super(2);
      this.timeout = 104;
   }

   @Override
   @SneakyThrows
   public BaseResponse perform(RequestConfig config) {
      GoalRequest request = new GoalRequest(config);
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      // Config parameters are merged last, so any of their keys that match olddid, osversion or
      // session override the values set just above.
      params.putAll(request.config.getParams());
      Map<String, String> result = ApiClient.sendJsonRequest("a2a_sso", params);
      BaseResponse response = new BaseResponse(result, true);
      if(response.isSuccess()) {
         Bundle bundle = new Bundle();
         // Parsing runs only for a successful response; a message that isn't a JSON object throws
         // JSONException, which @SneakyThrows lets escape unchecked.
         bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseWebRequest(new JSONObject(response.getMessage())));
         response.bundle = bundle;
      }

      return response;
   }
}
