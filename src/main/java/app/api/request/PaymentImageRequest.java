/*
 * Fetches the invoice image for a payment, re-encodes it as a compressed JPEG in Base64, stores it
 * on the payment and puts the payment in the response bundle. On success it then replaces the
 * first cached payment with the same id in the listener's tip settings with this payment object.
 * The result is returned as a ValueResponse carrying the payment.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentSettings;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;
import app.res.Analytics;

import com.dortevik.App;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PaymentImageRequest extends SamiCall {
   /**
    * Changed in place: on success it is marked not scheduled and receives the invoice image.
    */
   public final Payment payment;

   public PaymentImageRequest(Payment payment) {
      super(12);
      this.timeout = 104;
      this.payment = payment;
   }

   @Override
   @SneakyThrows
   public BaseResponse perform(RequestConfig config) {
      PaymentRequest request = new PaymentRequest(config);
      Payment payment = this.payment;
      Map<String, String> params = AppGlobals.buildRequestParams(request);
      params.put("payment_id", payment.paymentId);
      params.put("image_type", "invoice");
      Map<String, String> result = ApiClient.sendJsonRequest("ralrovel_payment_image", params);
      BaseResponse imageResponse = new BaseResponse(result, true);
      if(imageResponse.isSuccess()) {
         String image = (new JSONObject(imageResponse.getMessage())).getString("image");
         // The server's Base64 image is decoded to a bitmap, compressed to JPEG and re-encoded
         // with NO_WRAP, so the stored string has no line breaks.
         image = android.util.Base64.encodeToString(Analytics.compressToJpeg(Analytics.decodeBase64Bitmap(image)), android.util.Base64.NO_WRAP);
         payment.setScheduled(false);
         payment.invoiceImage = image;
         imageResponse.getBundle().putSerializable("com.dortevik.intent.extra.PAYMENT", payment);
      }

      ValueResponse response = new ValueResponse<>(imageResponse, payment);
      List items = App.instance.getListener().tip.value.items;
      if(response.isSuccess()) {
         PaymentSettings settings = App.instance.getListener().tip.value;
         String paymentId = this.payment.paymentId;
         // replace the cached payment with the same id by the updated one
         Payment match = null;
         for(Payment item : settings.items) {
            String itemId = item.paymentId;
            if(itemId != null && itemId.equals(paymentId)) {
               match = item;
               break;
            }
         }

         // If no cached item has this id, the list is left unchanged; items with a null id never
         // match.
         if(match != null) {
            items.set(items.indexOf(match), response.value);
         }

         return response;
      }

      return response;
   }
}
