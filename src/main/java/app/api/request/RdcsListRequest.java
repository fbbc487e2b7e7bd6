/*
 * Loads deposit records from the rdcs endpoint and parses them together with the listener's full
 * item list. On success it stores them in the account data store and then returns them in a
 * ListResponse.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.model.store.AccountDataStore;
import app.core.AppGlobals;
import app.json.parsers.ResponseParser;
import api.response.BaseResponse;
import api.response.ListResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.NotificationRequest;
import app.service.request.config.RequestConfig;

import com.dortevik.App;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RdcsListRequest extends SamiCall {
   public RdcsListRequest() {
      super(1);
      this.timeout = 104;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      BaseRequest request = new NotificationRequest(config);
      // Read before the network call, so the parser works with the items as they were when the
      // request started.
      List accounts = (List)App.instance.getListener().getAllItems().value;
      Map<String, String> params = AppGlobals.buildCommonParams();
      params.put("olddid", AppGlobals.config.getDeviceId());
      params.put("osversion", AppGlobals.config.getOsVersion());
      params.put("session", AppGlobals.config.session.text);
      params.putAll(request.config.getParams());
      Map<String, String> result = ApiClient.sendJsonRequest("rdcs", params);

      List deposits;
      try {
         // The message is parsed as a JSON array whether or not the call succeeded; bad JSON or a
         // ParseException yields an empty list instead of an exception.
         deposits = ResponseParser.parseRdcDeposits(new JSONArray(result.get("message")), accounts);
      } catch (JSONException | ParseException e) {
         deposits = new ArrayList<>();
      }

      ListResponse response = new ListResponse<>(result, deposits);
      if(response.isSuccess()) {
         List loaded = response.items;
         ((AccountDataStore)AppGlobals.hook).setRdcDeposits(loaded);
      }

      return response;
   }
}
