/*
 * Uploads a payment picture, then turns the calendaroptions in a successful reply into a
 * ConfigState of monthly date buckets and a set of dates. The picture id and that ConfigState go
 * into the response bundle. The ConfigState is also the ValueResponse value, which is null on
 * failure.
 */
package app.api.request;

import android.os.Bundle;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import bank.payments.network.ConfigState;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;
import app.res.Analytics;

import com.dortevik.App;

import java.util.HashSet;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SubmitPicturePaymentRequest extends SamiCall {
   public final String picture;

   public SubmitPicturePaymentRequest(String picture) {
      super(13);
      this.picture = picture;
   }

   @Override
   @SneakyThrows
   public BaseResponse perform(RequestConfig config) {
      PayeeRequest request = new PayeeRequest(config);
      String picture = this.picture;
      // Read before the request; its negation is passed as the last flag to both date helpers
      // below.
      boolean enabled = App.instance.getListener().menu.value.isSendOnDate();
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      // A null picture sends the request with no picture key at all.
      if(picture != null) {
         String encodedPicture = Analytics.encodeImageBase64(picture);
         params.put("picture", encodedPicture);
      }

      Map<String, String> result = ApiClient.sendJsonRequest("submitpicturepayment", params);
      BaseResponse submitResponse = new BaseResponse(result, false);
      ConfigState calendar = null;
      if(submitResponse.isSuccess()) {
         Bundle bundle = submitResponse.getBundle();
         calendar = new ConfigState();
         JSONObject json = new JSONObject(submitResponse.getMessage());
         // getJSONObject here and getString for picture_id throw if their keys are missing, and
         // @SneakyThrows lets that escape.
         JSONObject calendarOptions = json.getJSONObject("calendaroptions");
         boolean disabled = !enabled;
         calendar.monthlyBuckets = AppUtils.parseDeliveryOptionsByDate(true, calendarOptions, false, true, disabled);
         // The dates collected from the monthly buckets become calendar.keys; as a HashSet it
         // drops duplicates and keeps no order.
         HashSet<String> dates = new HashSet<>();
         AppUtils.collectDates(calendar.monthlyBuckets, dates, disabled);
         calendar.keys = dates;
         bundle.putString("com.dortevik.intent.extra.IMAGE_ID", json.getString("picture_id"));
         bundle.putSerializable("EXTRA_CALENDAR_BUNDLE", calendar);
      }

      return new ValueResponse<>(submitResponse, calendar);
   }
}
