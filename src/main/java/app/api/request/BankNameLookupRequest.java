/*
 * Looks up a bank name for an ABA routing number. On success it stores the returned name and the
 * number into the shared tip settings on the app listener.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.model.payment.KeyValue;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;

import com.dortevik.App;

import java.util.Map;

public class BankNameLookupRequest extends SamiCall {
   public final String abaNumber;

   public BankNameLookupRequest(String abaNumber) {
      super(10);
      this.abaNumber = abaNumber;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      PaymentRequest request = new PaymentRequest(config);
      String abaNumber = this.abaNumber;
      Map<String, String> params = AppGlobals.buildRequestParams(request);
      params.put("aba_number", abaNumber);
      // With no session text, the session key is removed, so the lookup goes out without a session
      // entry rather than with a null one.
      if(AppGlobals.config.session.text == null) {
         params.remove("session");
      }

      BaseResponse lookupResponse = new BaseResponse(ApiClient.sendJsonRequest("bank_name_lookup", params), true);
      // The KeyValue holds the bank name as key and the ABA number as value, and it stays null on
      // failure; the block below copies key into paymentId and value into paymentStatus.
      KeyValue bankInfo = lookupResponse.isSuccess() ? new KeyValue(lookupResponse.getMessage(), abaNumber) : null;
      ValueResponse response = new ValueResponse<>(lookupResponse, bankInfo);
      if(response.isSuccess()) {
         KeyValue result = (KeyValue)response.value;
         App.instance.getListener().tip.value.paymentId = result.key;
         App.instance.getListener().tip.value.paymentStatus = result.value;
      }

      return response;
   }
}
