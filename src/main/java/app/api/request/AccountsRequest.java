/*
 * Fetches the customer's accounts from the "accounts" endpoint and turns each returned JSON entry
 * into a Transaction assembled through Transaction.Builder. perform layers its request parameters:
 * first the common ones, then device and session values, then the AlertListRequest config's
 * parameters, which override both. On success the message text is parsed as a JSON array, and each
 * account's balances, transfer options, frequency and terminate options, rewards, cards and detail
 * memos are decoded. The complete list then replaces the items in the AccountDataStore reached
 * through AppGlobals.hook.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.core.KeyedRegistry;
import app.account.model.AccountBalance;
import app.account.model.AccountBalances;
import app.account.model.Memo;
import app.account.model.RewardsProgress;
import app.account.model.Transaction;
import app.payments.model.mailbox.Mailbox;
import e.g.f.l.ids.Identifier;
import app.json.parsers.ResponseParser;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import api.response.ListResponse;
import bank.payments.schedule.FrequencyParser;
import bank.payments.schedule.Named;
import bank.payments.schedule.TerminateCondition;
import app.net.api.ApiClient;
import app.request.AlertListRequest;
import app.request.BaseRequest;
import app.service.request.config.RequestConfig;
import app.model.store.AccountDataStore;
import app.res.Analytics;
import text.format.MoneyFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsRequest extends SamiCall<BaseResponse> {
  public AccountsRequest() {
    super(7601);
    timeout = 104;
  }

  @Override
  @SneakyThrows
  public BaseResponse perform(RequestConfig config) {
    // The AlertListRequest is used here only for its config's parameters, which are merged last so
    // they win over the common and device values.
    BaseRequest request = new AlertListRequest(config);
    // create request params with the mandatory parameters

    Map<String, String> params = AppGlobals.buildCommonParams();

    // add (or override) parameters
    params.put("olddid", AppGlobals.config.getAndroidId());
    params.put("osversion", AppGlobals.config.getOsVersion());
    params.put("session", AppGlobals.config.session.text);

    // override previous parameters
    params.putAll(request.config.getParams());
    // The raw result map from the client is interpreted by BaseResponse, which decides success and
    // exposes the message body used below.
    Map<String, String> result = ApiClient.sendJsonRequest("accounts", params);

    //EXECUTE API REQUEST
    BaseResponse response = new BaseResponse(result, false);

    // Stays null unless the call succeeds, so on failure the returned ListResponse carries null
    // rather than an empty list.
    List<Transaction> transactions = null;
    if (response.isSuccess()) {
      String jsonString = response.getMessage();
      // A malformed body or any missing required key throws out of perform through @SneakyThrows,
      // which aborts the whole list and leaves the store untouched.
      JSONArray array = new JSONArray(jsonString);
      transactions = new ArrayList<>();
      for (int index = 0; index < array.length(); index++) {
        JSONObject element = array.getJSONObject(index);
        // Every entry must wrap its fields in an "account" object, because getJSONObject throws
        // when that key is absent.
        JSONObject account = element.getJSONObject("account");
        Transaction.Builder builder = new Transaction.Builder();
        builder.displayName = account.getString("nickname");
        builder.nickname = account.getString("accountIDFormatted");
        builder.currency = account.optString("accountsubtype");
        builder.accountNumber = account.getString("accountnumber");
        String type = Analytics.optStringOrNull(account, "customernumber");
        // A null from optStringOrNull leaves type null instead of wrapping it in an Identifier.
        builder.type = type == null ? null : new Identifier(type);
        // isNull is true for both a missing key and a JSON null, so either case gives a null
        // category instead of optString's empty string.
        builder.category = account.isNull("accountcategory") ? null : account.optString("accountcategory");
        JSONArray balances = account.optJSONArray("balances");
        AccountBalances accountBalances = new AccountBalances();
        // The first two balance entries are taken by position as available and current; each one
        // that parses non-null is also indexed in the balances map under its own type.
        accountBalances.available = d.y.AppUtils.parseBalance(balances.optJSONObject(0));
        if (accountBalances.available != null) {
          accountBalances.balances.put(accountBalances.available.getType(), accountBalances.available);
        }
        accountBalances.current = d.y.AppUtils.parseBalance(balances.optJSONObject(1));
        if (accountBalances.current != null) {
          accountBalances.balances.put(accountBalances.current.getType(), accountBalances.current);
        }
        // Entries from index 2 onward go through addBalance instead of direct map puts.
        for (int i = 2; i < balances.length(); i++) {
          accountBalances.addBalance(d.y.AppUtils.parseBalance(balances.getJSONObject(i)));
        }
        // The picture-pay and transfer calculation balances are added only when at least one of
        // the first two balances parsed; in that case both string fields are required, since
        // getString throws if either is missing.
        if (accountBalances.available != null || accountBalances.current != null) {
          AccountBalance balA = new AccountBalance();
          balA.type = AccountBalance.BalanceTypes.PICTURE_PAY;
          balA.balance = MoneyFormats.parseDecimal(account.getString("picturepaymentbalance4calculation"));
          accountBalances.balances.put(balA.getType(), balA);
          AccountBalance balB = new AccountBalance();
          balB.type = AccountBalance.BalanceTypes.TRANSFERS;
          balB.balance = MoneyFormats.parseDecimal(account.getString("transferbalance4calculation"));
          accountBalances.balances.put(balB.getType(), balB);
        }
        builder.balanceMap = accountBalances;
        builder.cancellable = account.getBoolean("is_hidden");
        // The flag fields follow a "Y" convention: "Y".equals(null) is false, so an absent key
        // reads as false and any value other than "Y" also reads as false.
        builder.reversible = "Y".equals(Analytics.optStringOrNull(account, "show"));
        builder.recurring = "Y".equals(Analytics.optStringOrNull(account, "enable_inquiry"));
        String bank = Analytics.optStringOrNull(account, "bank");
        builder.sourceType = bank == null ? null : new Identifier(bank);
        builder.fromFilter = Transaction.Direction.fromCode(Analytics.optStringOrNull(account, "transfer"));
        builder.statusCode = Analytics.optStringOrNull(account, "dorvonor");
        builder.canEdit = "Y".equals(Analytics.optStringOrNull(account, "rdc"));
        builder.canRepeat = "Y".equals(Analytics.optStringOrNull(account, "rewards"));
        builder.canShare = "Y".equals(Analytics.optStringOrNull(account, "sweep_transfers"));
        builder.showAmount = "Y".equals(Analytics.optStringOrNull(account, "picturepayment"));
        builder.toFilter = Transaction.Direction.fromCode(Analytics.optStringOrNull(account, "p2p_rule"));
        builder.canDispute = "Y".equals(Analytics.optStringOrNull(account, "a2a"));
        builder.canRemind = "Y".equals(Analytics.optStringOrNull(account, "c2c"));
        builder.isInternal = "Y".equals(Analytics.optStringOrNull(account, "internal_p2p"));
        builder.isDraft = "Y".equals(Analytics.optStringOrNull(account, "ach"));
        builder.isDeleted = "Y".equals(Analytics.optStringOrNull(account, "wire"));
        builder.isHidden = "Y".equals(Analytics.optStringOrNull(account, "wire"));
        builder.scheduled = "Y".equals(Analytics.optStringOrNull(account, "alerts"));
        // Evaluated left to right, this is tri-state: a missing, null or empty value gives null,
        // and otherwise getBoolean parses it. For example "" gives null, while "true" gives
        // Boolean.TRUE.
        builder.flagOverride = account.isNull("check_balance_for_transfer") || account.getString("check_balance_for_transfer").isEmpty() ? null : account.getBoolean("check_balance_for_transfer");
        JSONArray options = account.isNull("transferOptions") ? null : account.getJSONArray("transferOptions");
        // details is null when transferOptions is missing or null, and an empty list when it is an
        // empty array, so callers can tell absent from empty.
        builder.details = options == null ? null : new ArrayList<Named>();
        if (builder.details != null) {
          for (int i = 0; i < options.length(); i++) {
            JSONObject optionJson = options.getJSONObject(i);
            Named.NamedImpl option = new Named.NamedImpl();
            // Both "id" and "text" are required on every option, since getString throws on a
            // missing key.
            Identifier optionId = new Identifier(optionJson.getString("id"));
            option.itemId = optionId;
            option.itemName = optionJson.getString("text");
            builder.details.add(option);
          }
        }
        // FrequencyParser reads the "name" and "description" keys of each frequency option.
        builder.attachments = account.isNull("transferfrequencyoptions") ? null : new FrequencyParser("name", "description").parseOptions(account.getJSONArray("transferfrequencyoptions"));
        List<TerminateCondition.TerminateOption> terminateOptions = null;
        if (!account.isNull("transferterminateconditionoptions")) {
          JSONArray optionArray = account.getJSONArray("transferterminateconditionoptions");
          terminateOptions = new ArrayList<>();
          // Each option's "name" is looked up as an Identifier in a registry built for
          // TerminateOption; names with no entry are dropped from the list.
          KeyedRegistry terminateOptionLookup = PaymentJsonParser.buildEnumLookup(TerminateCondition.TerminateOption.class);
          if (optionArray != null) {
            for (int i = 0; i < optionArray.length(); i++) {
              JSONObject terminateOptionJson = optionArray.getJSONObject(i);
              String optionName = terminateOptionJson.getString("name");
              Identifier terminateOptionId = new Identifier(optionName);
              TerminateCondition.TerminateOption terminateOption = (TerminateCondition.TerminateOption) terminateOptionLookup.entries.get(terminateOptionId);
              if (terminateOption != null) {
                // The label is set on the object returned by the lookup itself, so the change is
                // visible wherever else that object is referenced.
                terminateOption.label = terminateOptionJson.getString("description");
              }
              if (terminateOption != null) {
                terminateOptions.add(terminateOption);
              }
            }
          }
        }
        builder.extras = terminateOptions;
        JSONArray reward = account.optJSONArray("rewardsdata");
        // A missing rewardsdata array gives a zero-length array, so rewards is never null; each
        // entry must hold a "reward" object.
        RewardsProgress[] rewards = new RewardsProgress[reward != null ? reward.length() : 0];
        for (int i = 0; i < rewards.length; i++) {
          JSONObject rewardEntry = reward.getJSONObject(i);
          JSONObject rewardJson = rewardEntry.getJSONObject("reward");
          rewards[i] = new RewardsProgress(rewardJson);
        }
        builder.rewards = rewards;
        JSONArray cardData = account.optJSONArray("carddata");
        // Cards are handled the same way: an absent carddata array gives an empty array, and each
        // entry's "card" object is parsed by ResponseParser.parseCard.
        Mailbox[] cards = new Mailbox[cardData != null ? cardData.length() : 0];
        for (int i = 0; i < cards.length; i++) {
          cards[i] = ResponseParser.parseCard(cardData.getJSONObject(i).getJSONObject("card"));
        }
        builder.fees = cards;
        JSONArray details = account.isNull("details") ? null : account.getJSONArray("details");
        // memos is null when details is missing or null, and empty for an empty array; "label" is
        // required while "value" may be absent and stays null.
        List<Memo> memos = details == null ? null : new ArrayList<Memo>();
        if (memos != null) {
          for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            Memo memo = new Memo();
            memo.text = detail.getString("label");
            memo.value = Analytics.optStringOrNull(detail, "value");
            memos.add(memo);
          }
        }
        builder.setMemos(memos);
        // amount is left at the builder's default when the limit is absent or JSON null.
        if (account.has("rdc_daily_amount_limit") && !account.isNull("rdc_daily_amount_limit")) {
          builder.amount = MoneyFormats.parseDecimal(account.getString("rdc_daily_amount_limit"));
        }
        // optBoolean yields false when payment_due is absent.
        builder.favorite = account.optBoolean("payment_due");
        Transaction transaction = new Transaction(builder);
        transactions.add(transaction);
      }
      // Reached only after every account has been parsed, so a failure part way through never
      // leaves a partial list in the store; the cast requires AppGlobals.hook to be an
      // AccountDataStore.
      AccountDataStore store = (AccountDataStore) AppGlobals.hook;
      store.replaceItems(transactions);
    }

    return new ListResponse<Transaction>(response, transactions);
  }
}
