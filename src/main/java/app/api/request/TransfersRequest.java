/*
 * Fetches scheduled and historical transfers from the "transfers" endpoint and stores them in the
 * AccountDataStore as a ScheduleSummary, together with per-field editing rules, delete options and
 * card recurring-transfer allowances. perform reads the cached accounts before sending; on success
 * it indexes them by account number and by nickname so ScheduleParser can link each transfer to
 * its accounts. Scheduled items come before historical ones in the summary's item list. Parameters
 * follow the shared layering, with the service version and a transaction count set after the
 * config overrides.
 */
package app.api.request;

import com.dortevik.App;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.core.AppStringIds;
import app.payments.model.CachedValue;
import app.account.model.Account;
import app.bills.schedule.Flags;
import app.bills.schedule.RangeFilter;
import app.bills.schedule.ScheduleSummary;
import app.bills.schedule.TransactionBuilder;
import app.bills.schedule.json.ScheduleParser;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import app.res.SessionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransfersRequest extends SamiCall<BaseResponse> {
  public TransfersRequest() {
    super(1);
    timeout = 104;
  }

  @Override
  @SneakyThrows
  public BaseResponse perform(RequestConfig config) {
    BaseRequest request = new PaymentRequest(config);
    // The cache is read before the call, so transfers are matched against the accounts cached at
    // that moment; its value is cast to an Iterable of Account.
    CachedValue cachedAccounts = App.instance.getListener().getAllItems();

    // create request params with the mandatory parameters
    Map<String, String> requestParams = AppGlobals.buildCommonParams();

    // add (or override) parameters
    requestParams.put("olddid", AppGlobals.config.getAndroidId());
    requestParams.put("osversion", AppGlobals.config.osVersion);
    requestParams.put("session", AppGlobals.config.session.text);

    // override previous parameters
    requestParams.putAll(request.config.getParams());
    // The service version comes from a string resource in the session context; it and
    // numberoftransactions are set after putAll, so the config cannot override either.
    requestParams.put("serviceversion_id",
        SessionConfig.getInstance().getContext().getResources().getString(AppStringIds.transfers_serviceversionid));

    requestParams.put("numberoftransactions", "100");

    //EXECUTE API REQUEST

    BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("transfers", requestParams), false);

    if (response.isSuccess()) {
      Iterable<Account> items = (Iterable<Account>) cachedAccounts.value;
      // With duplicate account numbers the last account seen wins; the nickname map built below
      // behaves the same way.
      Map<String, Account> accountMap = new HashMap<>();
      for (Account account : items) {
        accountMap.put(account.getAccountNumber(), account);
      }
      Iterable<Account> accountsNames = (Iterable<Account>) cachedAccounts.value;
      Map<String, Account> accountnameMap = new HashMap<>();
      for (Account account : accountsNames) {
        accountnameMap.put(account.getNickname(), account);
      }
      JSONObject json = new JSONObject(response.getMessage());
      ScheduleSummary summary = new ScheduleSummary();
      // Both arrays are required, since getJSONArray throws if either one is missing.
      List<TransactionBuilder> scheduled = ScheduleParser.parseSchedules(json.getJSONArray("scheduled_transfers"), accountMap, accountnameMap);
      List<TransactionBuilder> historical = ScheduleParser.parseSchedules(json.getJSONArray("historical_transfers"), accountMap, accountnameMap);
      ArrayList<TransactionBuilder> transferItems = new ArrayList<>();
      transferItems.addAll(scheduled);
      transferItems.addAll(historical);
      summary.items = transferItems;
      JSONObject attributes = json.optJSONObject("field_attributes");
      if (attributes != null) {
        List<RangeFilter> ranges = new ArrayList<>();
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          JSONObject attribute = attributes.getJSONObject(key);
          // disabled is true when the key is absent, and offsetting is the key's boolean value,
          // false when absent. For example {"is_editable_on_update": true} gives disabled false
          // and offsetting true.
          boolean disabled = !attribute.has("is_editable_on_update");
          boolean offsetting = attribute.optBoolean("is_editable_on_update");
          // max_limit defaults to -1 when the attribute has no such key.
          int max = attribute.optInt("max_limit", -1);
          RangeFilter.Builder builder = new RangeFilter.Builder();
          int field;
          // map the attribute name to its field type; unknown names are rejected
          switch (key) {
            case "transfer_option":
              field = 6;
              break;

            case "memo":
              field = 4;
              break;

            case "to_acct":
              field = 1;
              break;

            case "total_transfers":
              field = 3;
              break;

            case "end_date":
              field = 3;
              break;

            case "recurring_terminate_option":
              field = 3;
              break;

            case "start_date":
              field = 2;
              break;

            case "recurring_frequency":
              field = 3;
              break;

            case "from_account":
              field = 0;
              break;

            case "amount":
              field = 5;
              break;

            default:
              // A single unrecognized key throws, which ends perform before the summary is stored.
              throw new RuntimeException("Unknown field option provided for " + key);
          }
          // The mapped field code goes into start and the limit into end.
          builder.start = field;
          builder.end = max;
          builder.flags = new RangeFilter.Bounds(disabled, offsetting);
          builder.forward = attribute.optBoolean("is_required_for_scheduled_recurring");
          ranges.add(builder.build());
        }
        summary.ranges = ranges;
      }
      // kinds stays at its default when the response has no delete_option array.
      JSONArray deleteOptions = json.optJSONArray("delete_option");
      if (deleteOptions != null) {
        ArrayList<String> deleteOptionList = new ArrayList<>();
        for (int i = 0; i < deleteOptions.length(); i++) {
          deleteOptionList.add(deleteOptions.getString(i));
        }
        summary.kinds = deleteOptionList;
      }
      JSONObject ccOptions = json.optJSONObject("cc_recurring_transfer_options");
      Flags cardAllowance = new Flags();
      // With the block present, visible comes from the from-card key and enabled from the to-card
      // key, and a missing key reads as false; without the block both default to true.
      if (ccOptions != null) {
        cardAllowance.visible = ccOptions.optBoolean("recurring_transfer_from_cc_allowed");
        cardAllowance.enabled = ccOptions.optBoolean("recurring_transfer_to_cc_allowed");
      } else {
        cardAllowance.enabled = true;
        cardAllowance.visible = true;
      }
      // The summary reaches the store only on success, so a failed call leaves the previous cart
      // items in place.
      summary.options = cardAllowance;
      ((AccountDataStore) AppGlobals.hook).setCartItems(summary);
    }

    // Callers get only the BaseResponse; the parsed summary is available only through the store.
    return response;
  }
}
