/*
 * Loads person-to-person payees or payments for an inbox and caches the parsed results on it.
 * loadP2pPayments picks a command from the load mode and, on a successful reply, hands the JSON
 * arrays to one of the two parse methods. Checked exceptions surface unchecked through rethrow.
 */
package app.request;

import app.core.AppGlobals;
import app.core.KeyedRegistry;
import app.core.RequestData;
import app.payments.model.CachedValue;
import e.g.f.l.ids.Identifier;
import account.api.Identifiable;
import account.api.Inbox;
import account.api.Payee;
import api.response.BaseResponse;
import app.json.parsers.ResponseParser;
import app.net.api.ApiClient;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import errors.EnumCaseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>P2P Payments Retrieval Request type.
 *
 */
public class P2pPaymentsRequest extends BaseRequest {

  /** P2P Load Mode */
  public enum P2pLoadMode {
    LOAD_PAYMENTS,
    LOAD_PAYEES,
    LOAD_ALL
  }


  public P2pPaymentsRequest(RequestConfig config) {
    super(config);
  }

  /**
   * Only LOAD_PAYMENTS and LOAD_PAYEES map to a command; LOAD_ALL reaches the default branch and
   * throws EnumCaseError. A failed reply is returned unparsed, leaving the inbox caches untouched.
   */
  public BaseResponse loadP2pPayments(Inbox inbox, RequestData data, P2pLoadMode mode) {

    try {

      final Map<String, String> params = AppGlobals.buildRequestParams(this);

      final String cmd;

      switch (mode) {

        case LOAD_PAYMENTS:
          cmd = "internal_p2p_payments";
          break;

        case LOAD_PAYEES:
          cmd = "internal_p2p_payees";
          break;

        default:
          throw new EnumCaseError(mode);
      }

      final BaseResponse res = new BaseResponse(ApiClient.sendJsonRequest(cmd, params), true);

      if (res.isSuccess()) {
        if (cmd.equals("internal_p2p_payees")) {
          parseP2pPayees(inbox, new JSONArray(res.data.get("payees")));
        } else {
          parseP2pPayments(inbox, data,
              new JSONArray(res.data.get("scheduledPayments")),
              new JSONArray(res.data.get("historicalPayments")));
        }

      }

      return res;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * @param inbox
   * @param array
   * @throws JSONException
   */
  public final void parseP2pPayees(Inbox inbox, JSONArray array) throws JSONException {

    final KeyedRegistry accounts = inbox.accounts;
    final ArrayList<Payee> payees = new ArrayList<>(array.length());

    for (int i = 0; i < array.length(); i++) {

      final JSONObject json = array.getJSONObject(i);
      final Payee.PayeeData data = new Payee.PayeeData();

      data.phone = json.optString("nickname");
      data.firstName = json.getString("firstName");
      data.email = json.getString("lastName");
      data.address = ResponseParser.displayName(json);
      data.accountNumber = json.getString("accountNumber");

      // Without accountType the payee's account is left unset; with one, the registry value is
      // cast to Identifiable.
      if (json.has("accountType")) {

        final Identifier typeID = new Identifier(json.getString("accountType"));

        data.account = (Identifiable) accounts.entries.get(typeID);
      }

      // A missing id makes getString throw, aborting the parse before any inbox cache is replaced.
      data.id = new Identifier(json.getString("id"));

      payees.add(data);
    }

    // Flagging the old cached value stale before swapping in the new one lets holders of the old
    // instance see it is outdated.
    inbox.scheduleState.stale = true;
    inbox.scheduleState = new CachedValue<>(payees);

    // Store payees in memory.
    for (Payee payee : payees) {
      inbox.payees.entries.put(payee.getId(), payee);
    }
  }

  /**
   * data must be an AccountDataStore for its itemIndex; both arrays go through the same parser
   * with the same payee, account and item registries.
   */
  public final void parseP2pPayments(Inbox inbox, RequestData data, JSONArray scheduledArray, JSONArray historyArray) throws JSONException {

    final AccountDataStore dataStore = (AccountDataStore) data;
    final List scheduledPayments = ResponseParser.parseScheduledPayments(scheduledArray,
        inbox.payees,
        inbox.accounts,
        dataStore.itemIndex);

    // upcoming is replaced before history is parsed, so a failing history array leaves the new
    // upcoming list in place.
    inbox.upcoming.stale = true;
    inbox.upcoming = new CachedValue<>(scheduledPayments);

    final List history = ResponseParser.parseScheduledPayments(historyArray,
        inbox.payees,
        inbox.accounts,
        dataStore.itemIndex);

    inbox.history.stale = true;
    inbox.history = new CachedValue<>(history);
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
