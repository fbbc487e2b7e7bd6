/*
 * Submits a check deposit with its account number, formatted amount and Base64 check images. On
 * success it marks the listener's deposits and all-items data stale. Once the result is ready,
 * onResultReady reports a qualifying action to the rating session, if there is one.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.core.AppGlobals;
import app.payments.model.transaction.Transaction;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.NotificationRequest;
import app.service.request.config.RequestConfig;
import app.res.Analytics;
import text.format.MoneyFormats;

import com.dortevik.App;

import java.util.Map;

public class RemoteDepositRequest extends SamiCall<BaseResponse> {
   /**
    * Deposit to submit; its account and amount must be non-null, and its status, reference,
    * category and merchant values are passed to encodeImageBase64 for the check images.
    */
   public final Transaction deposit;

   public RemoteDepositRequest(Transaction deposit) {
      super(2);
      this.timeout = 102;
      this.deposit = deposit;
   }

   @Override
   public void onResultReady(BaseResponse response) {
      RatingEventSink session = App.instance.getSession();
      if(session != null) {
         ((RatingEventHandler)session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
      }
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      NotificationRequest request = new NotificationRequest(config);
      Transaction deposit = this.deposit;
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      params.put("accountnumber", deposit.account.getAccountNumber());
      // The amount goes through MoneyFormats.formatCurrency, so the server receives the formatted
      // text rather than the raw number.
      params.put("amount", MoneyFormats.formatCurrency(deposit.amount));
      // when a second front image exists, the main one goes as checkimagefront and the other as checkimagefrontcolor
      if(deposit.getCategory() == null) {
         String frontImage = Analytics.encodeImageBase64(deposit.status);
         params.put("checkimagefront", frontImage);
      } else {
         String frontImage = Analytics.encodeImageBase64(deposit.getCategory());
         params.put("checkimagefront", frontImage);
         String frontColorImage = Analytics.encodeImageBase64(deposit.status);
         params.put("checkimagefrontcolor", frontColorImage);
      }

      // The back mirrors the front: with no merchant value, reference is sent as checkimageback;
      // otherwise merchant becomes checkimageback and reference becomes checkimagebackcolor.
      if(deposit.getMerchant() == null) {
         String backImage = Analytics.encodeImageBase64(deposit.reference);
         params.put("checkimageback", backImage);
      } else {
         String backImage = Analytics.encodeImageBase64(deposit.getMerchant());
         params.put("checkimageback", backImage);
         String backColorImage = Analytics.encodeImageBase64(deposit.reference);
         params.put("checkimagebackcolor", backColorImage);
      }

      Map<String, String> result = ApiClient.sendJsonRequest("remotedepositcapture", params);
      BaseResponse response = new BaseResponse(result, true);
      if(response.isSuccess()) {
         // After a successful deposit, the deposits and all items are both flagged stale.
         App.instance.getListener().deposits.stale = true;
         App.instance.getListener().getAllItems().stale = true;
      }

      return response;
   }
}
