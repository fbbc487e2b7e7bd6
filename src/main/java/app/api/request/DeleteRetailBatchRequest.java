/*
 * Deletes a retail batch by id through deleteretailbatch and returns the server reply as a
 * BaseResponse without further handling.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class DeleteRetailBatchRequest extends SamiCall<BaseResponse> {
   /**
    * Server id of the batch; it is sent as batch_id after the config parameters, so a batch_id in
    * them can't replace it.
    */
   public final String batchId;

   public DeleteRetailBatchRequest(String batchId) {
      super(27);
      this.timeout = 102;
      this.batchId = batchId;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      CardRequest request = new CardRequest(config);
      String batchId = this.batchId;
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      // Config parameters added here replace olddid, osversion or session if they share those
      // keys.
      params.putAll(request.config.getParams());
      params.put("batch_id", batchId);
      Map<String, String> result = ApiClient.sendJsonRequest("deleteretailbatch", params);
      BaseResponse response = new BaseResponse(result, true);
      return response;
   }
}
