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

/**
 * Loads the account list, builds one Transaction per entry and, on success, replaces the store's
 * items with the result.
 */
public class AccountsRequest extends SamiCall<BaseResponse> {
  public AccountsRequest() {
    super(7601);
    timeout = 104;
  }

  @Override
  @SneakyThrows
  public BaseResponse perform(RequestConfig config) {
    BaseRequest request = new AlertListRequest(config);
    // create request params with the mandatory parameters

    Map<String, String> reqAccount = AppGlobals.buildCommonParams();

    // add (or override) parameters
    reqAccount.put("olddid", AppGlobals.config.getAndroidId());
    reqAccount.put("osversion", AppGlobals.config.getOsVersion());
    reqAccount.put("session", AppGlobals.config.session.text);

    // override previous parameters
    reqAccount.putAll(request.config.getParams());
    Map<String, String> params = ApiClient.sendJsonRequest("accounts", reqAccount);

    //EXECUTE API REQUEST
    BaseResponse mResponse = new BaseResponse(params, false);

    // On failure this stays null, so the ListResponse carries a null list rather than an empty
    // one.
    List<Transaction> transactions = null;
    if (mResponse.isSuccess()) {
      String jsonString = mResponse.getMessage();
      JSONArray array = new JSONArray(jsonString);
      transactions = new ArrayList<>();
      for (int index = 0; index < array.length(); index++) {
        JSONObject element = array.getJSONObject(index);
        JSONObject account = element.getJSONObject("account");
        Transaction.Builder builder = new Transaction.Builder();
        builder.displayName = account.getString("nickname");
        builder.nickname = account.getString("accountIDFormatted");
        builder.currency = account.optString("accountsubtype");
        builder.accountNumber = account.getString("accountnumber");
        String type = Analytics.optStringOrNull(account, "customernumber");
        builder.type = type == null ? null : new Identifier(type);
        builder.category = account.isNull("accountcategory") ? null : account.optString("accountcategory");
        // Entry 0 is taken as the available balance and entry 1 as the current one; optJSONObject
        // returns null past the end, so a one-element array gives no current object.
        JSONArray asdfa = account.optJSONArray("balances");
        AccountBalances ab = new AccountBalances();
        ab.available = d.y.AppUtils.parseBalance(asdfa.optJSONObject(0));
        if (ab.available != null) {
          ab.balances.put(ab.available.getType(), ab.available);
        }
        ab.current = d.y.AppUtils.parseBalance(asdfa.optJSONObject(1));
        if (ab.current != null) {
          ab.balances.put(ab.current.getType(), ab.current);
        }
        // Entries from index 2 on go through addBalance; with fewer than three entries this loop
        // does not run.
        for (int i = 2; i < asdfa.length(); i++) {
          ab.addBalance(d.y.AppUtils.parseBalance(asdfa.getJSONObject(i)));
        }
        // The picture pay and transfer balances are added only when at least one of the first two
        // parsed, and then both calculation strings are required.
        if (ab.available != null || ab.current != null) {
          AccountBalance balA = new AccountBalance();
          balA.type = AccountBalance.BalanceTypes.PICTURE_PAY;
          balA.balance = MoneyFormats.parseDecimal(account.getString("picturepaymentbalance4calculation"));
          ab.balances.put(balA.getType(), balA);
          AccountBalance balB = new AccountBalance();
          balB.type = AccountBalance.BalanceTypes.TRANSFERS;
          balB.balance = MoneyFormats.parseDecimal(account.getString("transferbalance4calculation"));
          ab.balances.put(balB.getType(), balB);
        }
        builder.balanceMap = ab;
        // is_hidden is required and must hold a boolean or the text true or false, or getBoolean
        // throws.
        builder.cancellable = account.getBoolean("is_hidden");
        // Each of these flags is true only for the exact string "Y"; an absent key, null or any
        // other value gives false.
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
        // Null when the key is absent, JSON null or an empty string; any other value goes through
        // getBoolean.
        builder.flagOverride = account.isNull("check_balance_for_transfer") || account.getString("check_balance_for_transfer").isEmpty() ? null : account.getBoolean("check_balance_for_transfer");
        // details is null rather than an empty list when transferOptions is absent or null.
        JSONArray options = account.isNull("transferOptions") ? null : account.getJSONArray("transferOptions");
        builder.details = options == null ? null : new ArrayList<Named>();
        if (builder.details != null) {
          for (int i = 0; i < options.length(); i++) {
            JSONObject aN = options.getJSONObject(i);
            Named.NamedImpl optione = new Named.NamedImpl();
            Identifier idi = new Identifier(aN.getString("id"));
            optione.itemId = idi;
            optione.itemName = aN.getString("text");
            builder.details.add(optione);
          }
        }
        builder.attachments = account.isNull("transferfrequencyoptions") ? null : new FrequencyParser("name", "description").parseOptions(account.getJSONArray("transferfrequencyoptions"));
        List<TerminateCondition.TerminateOption> termoveOptions = null;
        if (!account.isNull("transferterminateconditionoptions")) {
          JSONArray optionArray = account.getJSONArray("transferterminateconditionoptions");
          termoveOptions = new ArrayList<>();
          // Terminate options are matched by name in this lookup, and names it does not hold are
          // dropped.
          KeyedRegistry keniAssoc = PaymentJsonParser.buildEnumLookup(TerminateCondition.TerminateOption.class);
          if (optionArray != null) {
            for (int i = 0; i < optionArray.length(); i++) {
              JSONObject termoveJsonOption = optionArray.getJSONObject(i);
              String keniName = termoveJsonOption.getString("name");
              Identifier termoveID = new Identifier(keniName);
              TerminateCondition.TerminateOption opTiLive = (TerminateCondition.TerminateOption) keniAssoc.entries.get(termoveID);
              if (opTiLive != null) {
                opTiLive.label = termoveJsonOption.getString("description");
              }
              if (opTiLive != null) {
                termoveOptions.add(opTiLive);
              }
            }
          }
        }
        builder.extras = termoveOptions;
        JSONArray reward = account.optJSONArray("rewardsdata");
        // A missing rewardsdata gives an empty array, not null, and each entry must contain a
        // reward object.
        RewardsProgress[] rewards = new RewardsProgress[reward != null ? reward.length() : 0];
        for (int i = 0; i < rewards.length; i++) {
          JSONObject linj = reward.getJSONObject(i);
          JSONObject tleuf = linj.getJSONObject("reward");
          rewards[i] = new RewardsProgress(tleuf);
        }
        builder.rewards = rewards;
        JSONArray kitt = account.optJSONArray("carddata");
        // The same holds for carddata: a missing array gives an empty one, and each entry needs a
        // card object.
        Mailbox[] cards = new Mailbox[kitt != null ? kitt.length() : 0];
        for (int i = 0; i < cards.length; i++) {
          cards[i] = ResponseParser.parseCard(kitt.getJSONObject(i).getJSONObject("card"));
        }
        builder.fees = cards;
        JSONArray taxween = account.isNull("details") ? null : account.getJSONArray("details");
        // Memos are null when details is absent; a memo's value may be null, but its label is
        // required.
        List<Memo> munz = taxween == null ? null : new ArrayList<Memo>();
        if (munz != null) {
          for (int i = 0; i < taxween.length(); i++) {
            JSONObject tuf = taxween.getJSONObject(i);
            Memo fish = new Memo();
            fish.text = tuf.getString("label");
            fish.value = Analytics.optStringOrNull(tuf, "value");
            munz.add(fish);
          }
        }
        builder.setMemos(munz);
        // The amount is left unset when the limit is absent or null.
        if (account.has("rdc_daily_amount_limit") && !account.isNull("rdc_daily_amount_limit")) {
          builder.amount = MoneyFormats.parseDecimal(account.getString("rdc_daily_amount_limit"));
        }
        builder.favorite = account.optBoolean("payment_due");
        Transaction tween = new Transaction(builder);
        transactions.add(tween);
      }
      // Replaces the store's items with this list, which happens only on success.
      AccountDataStore listene = (AccountDataStore) AppGlobals.hook;
      listene.replaceItems(transactions);
    }

    return new ListResponse<Transaction>(mResponse, transactions);
  }
}
