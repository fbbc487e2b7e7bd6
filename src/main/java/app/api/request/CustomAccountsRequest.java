/*
 * Loads the custom accounts for the "RDC" feature from "getcustomaccounts" and returns them as
 * NamedAccount values, each pairing a nickname with an account number. Parameters are layered in
 * the same order as the other requests, and feature is added after the config overrides. On
 * success a copy of the parsed list is saved as the store's custom accounts. On failure an empty
 * list is returned and the store is left as it was.
 */
package app.api.request;

import com.dortevik.App;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.model.transaction.NamedAccount;
import e.g.f.l.ids.Identifier;
import api.response.BaseResponse;
import api.response.ListResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.NotificationRequest;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomAccountsRequest extends SamiCall {

  public CustomAccountsRequest() {
    super(3);
    timeout = 104;
  }

  @Override
  @SneakyThrows
  public BaseResponse perform(RequestConfig config) {
    BaseRequest request = new NotificationRequest(config);
    // The store is fetched before the call because it is written only when the response succeeds.
    AccountDataStore store = App.instance.getListener();
    // create request params with the mandatory parameters
    Map<String, String> reqAccount = AppGlobals.buildCommonParams();

    // add (or override) parameters
    reqAccount.put("olddid", AppGlobals.config.getAndroidId());
    reqAccount.put("osversion", AppGlobals.config.getOsVersion());
    reqAccount.put("session", AppGlobals.config.session.text);

    // override previous parameters
    reqAccount.putAll(request.config.getParams());
    // Set after putAll, so the config's parameters cannot change the feature.
    reqAccount.put("feature", "RDC");

    Map<String, String> params = ApiClient.sendJsonRequest("getcustomaccounts", reqAccount);
    //EXECUTE API REQUEST
    BaseResponse response = new BaseResponse(params, false);
    List<NamedAccount> names;
    if (response.isSuccess()) {
      JSONArray array = new JSONArray(response.getMessage());
      // Presized to the array length, because exactly one NamedAccount is added per element.
      names = new ArrayList<>(array.length());
      for (int i = 0; i < array.length(); i++) {
        JSONObject elements = array.getJSONObject(i);
        // Both "accountnumber" and "nickname" are required; a missing key throws and aborts the
        // call before the store is updated.
        Identifier name = new Identifier(elements.getString("accountnumber"));
        names.add(new NamedAccount(elements.getString("nickname"), name));
      }
      // The store gets its own copy, so later changes to the returned list do not reach it.
      store.setCustomAccounts(new ArrayList<>(names));
    } else {
      // Collections.emptyList is immutable, so callers must not add to the failure result.
      names = Collections.emptyList();
    }

    return new ListResponse<NamedAccount>(response, names
    );
  }
}
