/*
 * Removes the image attached to a transaction via removetransactionimage and, on success, copies
 * the server's message into the response bundle.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.AlertListRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class RemoveTransactionImageRequest extends SamiCall<BaseResponse> {
   /**
    * Sent under the plain key id after the config parameters, so it takes precedence over any id
    * in them.
    */
   public final String transactionId;

   public RemoveTransactionImageRequest(String transactionId) {
      super(7607);
      this.timeout = 104;
      this.transactionId = transactionId;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      AlertListRequest request = new AlertListRequest(config);
      String transactionId = this.transactionId;
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      params.put("id", transactionId);
      Map<String, String> result = ApiClient.sendJsonRequest("removetransactionimage", params);
      BaseResponse response = new BaseResponse(result, false);
      if(response.isSuccess()) {
         // Only on success is the message text added to the bundle from getBundle, under the
         // message extra key.
         response.getBundle().putString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI", response.getMessage());
      }

      return response;
   }
}
