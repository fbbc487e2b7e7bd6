/*
 * Loads payees and payments in one c2cpayments call and caches the parsed results on the account
 * store passed as marker. After a successful reply the JSON is read in a fixed order: account
 * types first, then payees, then payments, because each later step looks up ids in the registries
 * the earlier steps fill. Each cached list is replaced only after the old value is flagged stale.
 * Any failure, including JSON or cast errors, surfaces unchecked through rethrow.
 */
package app.request;

import app.core.AppGlobals;
import app.core.KeyedRegistry;
import app.core.RequestData;
import app.core.ServiceMarker;
import app.payments.model.CachedValue;
import app.account.model.SimpleAccount;
import app.cards2.Account;
import app.cards2.AccountStore;
import app.cards2.NamedEntity;
import app.cards2.Transaction;
import e.g.f.l.ids.Identifier;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import app.res.Analytics;
import errors.EnumCaseError;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Request type to load payments and payees.
 *
 */
public class PaymentsRequest extends BaseRequest {

  /** Load Mode */
  public enum LoadMode {
    LOAD_PAYMENTS,
    LOAD_PAYEES,
    LOAD_ALL
  }


  public PaymentsRequest(RequestConfig config) {
    super(config);
  }

  /**
   * marker must be an AccountStore and, when payments are present, data must be an
   * AccountDataStore, or the casts throw. A failed reply is returned without touching any store.
   */
  public BaseResponse loadPayments(ServiceMarker marker, RequestData data, LoadMode mode) {

    try {

      final Map<String, String> params = AppGlobals.buildRequestParams(this);

      String cmd = null;

      switch (mode) {
        case LOAD_PAYMENTS:
          cmd = "payments";
          break;

        case LOAD_PAYEES:
          cmd = "payees";
          break;

        // LOAD_ALL leaves cmd null, and that null is what is put under "option".
        case LOAD_ALL:
          break;

        default:
          throw new EnumCaseError(mode);
      }

      params.put("option", cmd);

      final BaseResponse res = new BaseResponse(ApiClient.sendJsonRequest("c2cpayments", params), true);

      if (res.isSuccess()) {

        final JSONObject json = new JSONObject(res.getMessage());

        // Parse Account types.

        {
          // account_types is required: getJSONArray throws when the key is absent, failing the
          // whole load.
          final JSONArray jsonAccountTypes = json.getJSONArray("account_types");
          final List<NamedEntity> accountTypes = new ArrayList<>();

          for (int i = 0; i < jsonAccountTypes.length(); i++) {
            final JSONObject jobj = jsonAccountTypes.getJSONObject(i);

            final Identifier id = new Identifier(jobj.getString("id"));
            final String name = jobj.getString("label");

            accountTypes.add(new NamedEntity.NamedEntityImpl(id, name));
          }

          final AccountStore store = (AccountStore) marker;
          // The entity list is cleared and refilled so it mirrors only this reply's account types,
          // while the entity registry below is only added to.
          store.entities.clear();
          store.entities.addAll(accountTypes);

          // Store Entities in memory.
          for (NamedEntity entity : accountTypes) {
            ((AccountStore) marker).entityLiveData.entries.put(((NamedEntity.NamedEntityImpl) entity).id, entity);
          }
        }

        // Parse Payees.

        if (json.has("payees")) {

          final JSONArray payees = json.getJSONArray("payees");

          final AccountStore store = (AccountStore) marker;
          final KeyedRegistry accountEntities = store.entityLiveData;
          final int length = payees.length();
          final List<Account> accounts = new ArrayList<>(length);

          for (int i = 0; i < length; i++) {
            // Payees are parsed against the entity registry filled just above, so account types
            // must be stored first.
            accounts.add(d.y.AppUtils.parsePayeeAccount(payees.getJSONObject(i), accountEntities));
          }

          store.accountsState.stale = true;
          store.accountsState = new CachedValue<>(accounts);

          // Store Accounts in memory.

          for (Account account : accounts) {
            // Indexing payees by id here is what lets the payments loop below match each payment's
            // payee_id to an account.
            store.accountLiveData.entries.put(account.getId(), account);
          }
        }

        // Parse Payments.

        if (json.has("payments")) {

          final JSONArray txJsonArray = json.getJSONArray("payments");

          final AccountStore accountStore = (AccountStore) marker;
          final AccountDataStore dataStore = (AccountDataStore) data;

          final KeyedRegistry accounts = accountStore.accountLiveData,
              accEntities = accountStore.entityLiveData,
              items = dataStore.itemIndex;

          List<Transaction> transactions = new ArrayList<>();

          for (int i = 0; i < txJsonArray.length(); i++) {

            final JSONObject txJson = txJsonArray.getJSONObject(i);

            final Transaction.TransactionImpl tx = new Transaction.TransactionImpl();
            tx.setId(new Identifier(txJson.getString("id")));
            tx.amount = MoneyFormats.parseDecimal(txJson.getString("amount"));
            tx.description = Analytics.optStringOrNull(txJson, "memo");
            tx.setDate(DateFormats.parseDate(txJson.getString("date")));

            final Identifier payeeId = new Identifier(txJson.getString("payee_id"));

            // A payee_id missing from the registry, e.g. when the reply had no payees array and
            // none were cached before, is rebuilt from the payment object itself and given that
            // id.
            Account account = (Account) accounts.entries.get(payeeId);

            // Unknown payees are parsed from the payment itself.
            if (account == null) {
              account = d.y.AppUtils.parsePayeeAccount(txJson, accEntities);
              account.setId(new Identifier(txJson.getString("payee_id")));
            }

            tx.account = account;

            // Handle Payment Category.

            final Identifier categoryId = new Identifier(txJson.getString("from_account"));

            // The source account is looked up by from_account in the data store's item index; when
            // missing, a SimpleAccount carrying the raw number and its formatted label as nickname
            // is used instead.
            app.account.model.Account category =
                (app.account.model.Account) items.entries.get(categoryId);

            if (category == null) {

              final SimpleAccount simpleAccount = new SimpleAccount();
              category = simpleAccount;
              simpleAccount.setAccountNumber(txJson.getString("from_account"));
              simpleAccount.setNickname(txJson.getString("from_account_formatted"));
            }

            tx.category = category;

            transactions.add(tx);
          }

          // Store Transactions in memory.

          accountStore.cardsState.stale = true;
          // Payment transactions are cached in the store's cardsState, replacing the previous list
          // once it has been flagged stale.
          accountStore.cardsState = new CachedValue<>(transactions);
        }
      }

      return res;
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
