/*
 * Approves a scheduled payment on the server, picking one of three endpoints from the payment's
 * flags. Each branch builds the same common parameter map (device id, OS version, session, then
 * the card request's config parameters). It then adds the payment id under that endpoint's key and
 * wraps the reply in a BaseResponse without further parsing.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.users.ScheduledPayment;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;

import java.util.Map;

public class ApprovePaymentRequest extends SamiCall<BaseResponse> {
   /**
    * Payment to approve; its fileInfo flag and hasBatch() choose the endpoint, and its paymentId
    * is the only value sent from it.
    */
   public final ScheduledPayment payment;

   public ApprovePaymentRequest(ScheduledPayment payment) {
      super(11);
      this.timeout = 102;
      this.payment = payment;
   }

   /**
    * The checks run in order, so a payment flagged both as an uploaded ACH file and as a batch is
    * approved as an uploaded file. Every branch sends payment.paymentId, each under its own key and
    * endpoint.
    */
   @Override
   public BaseResponse perform(RequestConfig config) {
      ScheduledPayment payment = this.payment;
      if(payment.fileInfo) {
         BaseRequest request = new CardRequest(config);
         String uploadId = this.payment.paymentId;
         Map<String, String> params = AppGlobals.buildCommonParams();
         params.put("olddid", AppGlobals.config.getDeviceId());
         params.put("osversion", AppGlobals.config.getOsVersion());
         params.put("session", AppGlobals.config.session.text);
         // Config parameters go in after the session, so they can override it, but before the id,
         // so retailplusachbatchfileupload_id always comes from the payment.
         params.putAll(request.config.getParams());
         params.put("retailplusachbatchfileupload_id", uploadId);
         Map<String, String> result = ApiClient.sendJsonRequest("approveachuploadedfilebatches", params);
         return new BaseResponse(result, true);
      } else if(payment.hasBatch()) {
         BaseRequest request = new CardRequest(config);
         ScheduledPayment batch = this.payment;
         Map<String, String> params = AppGlobals.buildCommonParams();
         params.put("olddid", AppGlobals.config.getDeviceId());
         params.put("osversion", AppGlobals.config.getOsVersion());
         params.put("session", AppGlobals.config.session.text);
         params.putAll(request.config.getParams());
         params.put("batch_id", batch.paymentId);
         Map<String, String> result = ApiClient.sendJsonRequest("approveretailbatchpayment", params);
         return new BaseResponse(result, true);
      } else {
         BaseRequest request = new CardRequest(config);
         String paymentId = this.payment.paymentId;
         Map<String, String> params = AppGlobals.buildCommonParams();
         params.put("olddid", AppGlobals.config.getDeviceId());
         params.put("osversion", AppGlobals.config.getOsVersion());
         params.put("session", AppGlobals.config.session.text);
         params.putAll(request.config.getParams());
         // Reached when the payment is neither an uploaded file nor part of a batch, so it is
         // approved as a single payment.
         params.put("payment_id", paymentId);
         Map<String, String> result = ApiClient.sendJsonRequest("approveretailpayment", params);
         return new BaseResponse(result, true);
      }
   }
}
