/*
 * Sends a debit card's allowed types for one category to toggledebitcardcategorytypes, encoding
 * the set of labels as a JSON object.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.model.mailbox.Label;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.LegacyLimitRequest;
import app.service.request.config.RequestConfig;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class ToggleDebitCardCategoriesRequest extends SamiCall<BaseResponse> {
   public final String cardNumber;
   public final String category;
   /**
    * Wrapped as unmodifiable in the constructor, but the wrapper is only a view, so later changes
    * to the caller's set still show through; a null set throws there.
    */
   public final Set<Label> allowedTypes;

   public ToggleDebitCardCategoriesRequest(String cardNumber, String category, Set<Label> allowedTypes) {
      super(6);
      this.timeout = 102;
      this.cardNumber = cardNumber;
      this.category = category;
      this.allowedTypes = Collections.unmodifiableSet(allowedTypes);
   }

   @Override
   @SneakyThrows
   public BaseResponse perform(RequestConfig config) {
      LegacyLimitRequest request = new LegacyLimitRequest(config);
      String cardNumber = this.cardNumber;
      String category = this.category;
      Set<Label> allowedTypes = this.allowedTypes;
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      params.put("cardnumber", cardNumber);
      params.put("category", category);
      // Each label name maps to true, so labels named A and B give {"A":true,"B":true}; labels
      // sharing a name collapse to one key, and an empty set sends {}.
      JSONObject allowed = new JSONObject();
      for(Label label : allowedTypes) {
         allowed.put(label.name, true);
      }

      params.put("allowed", allowed.toString());
      Map<String, String> result = ApiClient.sendJsonRequest("toggledebitcardcategorytypes", params);
      return new BaseResponse(result, true);
   }
}
