/*
 * Fetches bill payment data from ppbillpayments and parses a successful message into PaymentsData.
 * It hands that data to the account data store and returns it wrapped in a ValueResponse.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.model.store.AccountDataStore;
import app.core.AppGlobals;
import app.payments.PaymentsData;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class BillPaymentsRequest extends SamiCall {
   public BillPaymentsRequest() {
      super(1);
      this.timeout = 104;
   }

   @Override
   @SneakyThrows
   public BaseResponse perform(RequestConfig config) {
      PayeeRequest request = new PayeeRequest(config);
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      Map<String, String> result = ApiClient.sendJsonRequest("ppbillpayments", params);
      BaseResponse billResponse = new BaseResponse(result, false);
      // Stays null when the call fails, so callers get a ValueResponse with a null value alongside
      // the failure status.
      PaymentsData payments = null;
      if(billResponse.isSuccess()) {
         String message = billResponse.getMessage();
         // A message that isn't a JSON object throws JSONException, rethrown unchecked by
         // @SneakyThrows, so the store is left unchanged.
         JSONObject json = new JSONObject(message);
         payments = new PaymentsData(json);
         ((AccountDataStore)AppGlobals.hook).attachMenu(payments);
      }

      return new ValueResponse<>(billResponse, payments);
   }
}
