/*
 * Fetches bill-pay data from the billpayments endpoint and turns the JSON body into one
 * PaymentData holding funding accounts, payees, frequency categories, terminate options and
 * payment history. perform builds the device, session and config parameters, sends the call, and
 * parses the body only when the response reports success. Keyed subcategories from
 * frequencyOptionParams are parsed first, because the frequencyOptions and history parsers look
 * names up in that map. The filled PaymentData goes to the store on AppGlobals.hook and is
 * returned in a ValueResponse. A JSONException leaves perform unchecked.
 */
package app.api.request;

import app.model.store.AccountDataStore;
import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import app.bank.client.model.options.NamedOption;
import app.json.parsers.ResponseParser;
import app.bank.core.model.billpay.FundingAccount;
import app.bank.core.model.billpay.BankAccount;
import app.bank.core.model.billpay.Category;
import app.bank.core.model.billpay.FeatureFlags;
import app.bank.core.model.billpay.Payee;
import app.bank.core.model.billpay.Payment;
import app.bank.core.model.billpay.PaymentData;
import app.bank.core.model.billpay.Subcategory;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.res.Analytics;
import text.format.DateFormats;

import d.y.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps no state of its own, so each perform call builds a fresh parameter map and
 * PaymentData.
 */
public class BillPayOptionsRequest extends SamiCall {
    public BillPayOptionsRequest() {
        super(1);
        this.timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        // PayeeIdsRequest is used only for request.config.getParams(). Those are merged after the
        // common and session entries, so a config key with the same name replaces them.
        BaseRequest request = new PayeeIdsRequest(config);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.osVersion);
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // These two fixed entries are put after the config's parameters, so they override any
        // config key of the same name.
        params.put("impl", "FULLBILLPAY_IPAY");
        params.put("supports-partial-details", "true");
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpayments", params), false);
        // Stays null when the response is not a success, so the returned ValueResponse then
        // carries null.
        PaymentData paymentData = null;
        if (response.isSuccess()) {
            try {
                // Create the expected response from the body
                JSONObject data = new JSONObject(response.getMessage());

                paymentData = new PaymentData();

                // options is optional. Without it paymentData.permissions is never set, and
                // optBoolean gives false for a flag that is missing or not a boolean.
                if (data.has("options")) {
                    JSONObject options = data.getJSONObject("options");
                    FeatureFlags permissions = new FeatureFlags();
                    permissions.achEnabled = options.optBoolean("useDeliverByDateModel");
                    permissions.sameDayEnabled = options.optBoolean("allowOnetimeRecurringModification");
                    paymentData.permissions = permissions;
                }

                // acctInfo
                JSONArray accountInfo = data.getJSONArray("acctInfo");
                List<FundingAccount> accounts
                        = new ArrayList<FundingAccount>();
                // acctInfo is required, since getJSONArray throws when it is missing and that ends
                // the whole parse. Each entry must also hold nickname, accountnumber and
                // accountIDFormatted as strings.
                for (int j = 0; j < accountInfo.length(); j++) {
                    JSONObject accountJson = accountInfo.getJSONObject(j);
                    FundingAccount account = new FundingAccount();
                    // This endpoint supplies no balance, so every FundingAccount built here has a
                    // null balance.
                    account.balance = null;
                    account.name = accountJson.getString("nickname");
                    account.accountNumber = accountJson.getString("accountnumber");
                    account.description = accountJson.getString("accountIDFormatted");
                    accounts.add(account);
                }
                paymentData.accounts = accounts;

                // payeeInfo
                JSONArray payeeJson = data.getJSONArray("payeeInfo");
                List<BankAccount> payees
                        = new ArrayList<BankAccount>();
                // payeeInfo is required too. In each entry only id and name are read with
                // getString and must be present; the other fields go through optStringOrNull.
                for (int j = 0; j < payeeJson.length(); j++) {
                    JSONObject payeeItem = payeeJson.getJSONObject(j);
                    BankAccount payee = new BankAccount();
                    payee.accountId = payeeItem.getString("id");
                    payee.bankName = payeeItem.getString("name");
                    payee.accountLabel = Analytics.optStringOrNull(payeeItem, "nickname");
                    payee.accountNumber = Analytics.optStringOrNull(payeeItem, "accountNumber");
                    payee.description = Analytics.optStringOrNull(payeeItem, "accountIDFormatted");
                    payee.routingNumber = Analytics.optStringOrNull(payeeItem, "paymentMethod");
                    Analytics.optStringOrNull(payeeItem, "nextPayDate");
                    Analytics.optStringOrNull(payeeItem, "address1");
                    Analytics.optStringOrNull(payeeItem, "address2");
                    Analytics.optStringOrNull(payeeItem, "city");
                    Analytics.optStringOrNull(payeeItem, "state");
                    Analytics.optStringOrNull(payeeItem, "zip");
                    Analytics.optStringOrNull(payeeItem, "phone");
                    Analytics.optStringOrNull(payeeItem, "email");
                    DateFormats.parseDate(payeeItem.getString("earliestDeliverByDate"));

                    payees.add(payee);
                }
                paymentData.bankAccounts = payees;

                // frequencyOptionParams
                if (data.has("frequencyOptionParams")) {
                    // Once the object is present, every key must map to an array, and every
                    // subcategory in it must carry id, label and an options array, each option
                    // with id and label.
                    JSONObject typeJson = data.getJSONObject("frequencyOptionParams");
                    Map<String, List<Subcategory>> payeeTypes = new HashMap<String, List<Subcategory>>();
                    for (Iterator<String> keys = typeJson.keys(); keys.hasNext(); ) {
                        String nextKey = keys.next();
                        JSONArray array = typeJson.getJSONArray(nextKey);
                        List<Subcategory> children = new ArrayList<Subcategory>();
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject tJson = array.getJSONObject(k);
                            Subcategory type = new Subcategory();
                            type.subcategoryId = tJson.getString("id");
                            type.name = tJson.getString("label");

                            JSONArray payeesJson = tJson.getJSONArray("options");
                            List<Payee> subPayees
                                    = new ArrayList<Payee>();
                            for (int u = 0; u < payeesJson.length(); u++) {
                                JSONObject optionJson = payeesJson.getJSONObject(u);
                                Payee subPayee = new Payee();
                                subPayee.setPayeeId(optionJson.getString("id"));
                                subPayee.name = optionJson.getString("label");
                                subPayees.add(subPayee);
                            }
                            type.payees = subPayees;

                            children.add(type);
                        }

                        payeeTypes.put(nextKey, children);
                    }
                    // Stays null when frequencyOptionParams is absent, and the category and
                    // history parsers below then receive null.
                    paymentData.categoriesByKey = payeeTypes;
                }

                // frequencyOptions
                if (data.has("frequencyOptions")) {
                    // parseCategories runs twice on the same array. categories keeps the full
                    // result, and the second result is trimmed for groups.
                    paymentData.categories = AppUtils.parseCategories(data.getJSONArray("frequencyOptions"),
                            paymentData.categoriesByKey);
                    List<Category> types = AppUtils.parseCategories(data.getJSONArray("frequencyOptions"),
                            paymentData.categoriesByKey);
                    // The loop keeps the last index whose categoryId is "Once", so at most one
                    // entry is removed. For ids [Once, Weekly, Once], index 2 is dropped and
                    // groups becomes [Once, Weekly].
                    int indexToRemove = -1;
                    for (int k = 0; k < types.size(); k++) {
                        Category type = types.get(k);
                        if (type.categoryId.equals("Once")) {
                            indexToRemove = k;
                        }
                    }
                    if (indexToRemove >= 0) {
                        types.remove(indexToRemove);
                    }
                    paymentData.groups = types;
                }

                // terminateOptions
                if (data.has("terminateOptions")) {
                    // terminateOptions is optional. Each element is turned into a NamedOption by
                    // ResponseParser.parseNamedOption, in array order.
                    JSONArray terminateJson = data.getJSONArray("terminateOptions");

                    List<NamedOption> options
                            = new ArrayList<NamedOption>();
                    for (int j = 0; j < terminateJson.length(); j++) {
                        options.add(ResponseParser.parseNamedOption(terminateJson.getJSONObject(j)));
                    }
                    paymentData.paymentTypes = options;
                }

                // billpaymentHistory
                JSONArray paymentsJson = data.getJSONArray("billpaymentHistory");

                // Aliases categoriesByKey, which may be null, and is passed to parseBillPayment
                // for every history entry.
                Map<String, List<Subcategory>> typeNamesMap = paymentData.categoriesByKey;
                List<Payment> paymentsList
                        = new ArrayList<Payment>();
                // billpaymentHistory is required. Each element fills a new Payment through
                // AppUtils.parseBillPayment.
                for (int j = 0; j < paymentsJson.length(); j++) {
                    JSONObject paymentJson = paymentsJson.getJSONObject(j);

                    Payment payment = new Payment();
                    AppUtils.parseBillPayment(payment, paymentJson, typeNamesMap);
                    paymentsList.add(payment);
                }

                // Put "recurring" payments first.
                List<Payment> recurringPayments
                        = new ArrayList<Payment>();
                List<Payment> singlePayments
                        = new ArrayList<Payment>();
                // A stable split: recurring payments come first, and server order is kept within
                // each group. For [S1, R1, S2, R2] the result is [R1, R2, S1, S2].
                for (Payment payment : paymentsList) {
                    if (payment.isRecurring) {
                        recurringPayments.add(payment);
                    } else {
                        singlePayments.add(payment);
                    }
                }

                List<Payment> paymentsSorted
                        = new ArrayList<Payment>();
                paymentsSorted.addAll(recurringPayments);
                paymentsSorted.addAll(singlePayments);
                // items is the last field filled before paymentData is handed to the store, so the
                // store receives the complete object.
                paymentData.items = paymentsSorted;
                ((AccountDataStore) AppGlobals.hook).setPreferences(paymentData);
            } catch (JSONException e) {
                // sneakyThrow never returns. The throw keyword only tells the compiler this branch
                // ends, and the caller sees the original JSONException.
                throw sneakyThrow(e);
            }
        }
        // Wraps the raw response together with the parsed data, or with null when the call failed.
        return new ValueResponse<PaymentData>(response, paymentData);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased at runtime,
        // so the checked exception compiles without a throws clause and is thrown unchanged.
        throw (T) thrown;
    }
}
