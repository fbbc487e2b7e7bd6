/*
 * Loads sweep transfer schedules from the "getsweeptransfers" endpoint and stores them in the
 * shared account store as a TransactionGroup. The two option lists in the reply, balance
 * conditions and balance types, are parsed first and indexed so that each schedule can link to its
 * entries. Schedule account numbers are resolved with the store's findItem. A failed response is
 * returned as is and the store is not updated.
 */
package app.api.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;
import app.model.store.AccountDataStore;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import api.response.BaseResponse;
import app.bills.transaction.AccountOption;
import app.bills.transaction.AccountRef;
import app.bills.transaction.TransactionGroup;
import app.bills.transaction.TransactionModel;
import app.request.BaseRequest;
import app.request.MessageRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.res.Analytics;
import text.format.MoneyFormats;

public class SweepTransfersTask extends SamiCall<BaseResponse> {
    public SweepTransfersTask() {
        super(4);
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig reqConf) {
        BaseRequest request = new MessageRequest(reqConf);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.osVersion);
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("getsweeptransfers", params), false);
        if (response.isSuccess()) {
            JSONObject json = new JSONObject(response.getMessage());
            // condition_options, balance_type_options and schedules are read with getJSONArray, so
            // a missing array makes the whole task throw.
            JSONArray conditionsArray = json.getJSONArray("condition_options");
            int conditionsLength = conditionsArray.length();
            List<AccountRef> conditions = new ArrayList<>(conditionsLength);
            for (int i = 0; i < conditionsLength; i++) {
                JSONObject field = conditionsArray.getJSONObject(i);
                conditions.add(new AccountRef(field.getString("id"), field.getString("name")));
            }
            JSONArray balanceTypesArray = json.getJSONArray("balance_type_options");
            int balTypesLength = balanceTypesArray.length();
            List<AccountOption> balanceTypes = new ArrayList<>(balTypesLength);
            for (int i = 0; i < balTypesLength; i++) {
                JSONObject balanceTypeJson = balanceTypesArray.getJSONObject(i);
                balanceTypes.add(new AccountOption(balanceTypeJson.getString("id"), balanceTypeJson.getString("name")));
            }
            // Keyed by each option's number; if two options share a number, the later one wins.
            Map<String, AccountOption> typesById = new HashMap<>();
            for (AccountOption balanceType : balanceTypes) {
                typesById.put(balanceType.number, balanceType);
            }
            Map<String, AccountRef> conditionsById = new HashMap<>();
            for (AccountRef condition : conditions) {
                conditionsById.put(condition.number, condition);
            }
            JSONArray sweepsArray = json.getJSONArray("schedules");
            int sweepsLength = sweepsArray.length();
            List<TransactionModel> sweeps = new ArrayList<>(sweepsLength);
            for (int i = 0; i < sweepsLength; i++) {
                JSONObject sweepJson = sweepsArray.getJSONObject(i);
                TransactionModel sweep = new TransactionModel();
                sweep.name = sweepJson.getString("id");
                // Both ends of the sweep are looked up through findItem, while the formatted ids
                // go into status and message as plain strings.
                sweep.fromAccount = ((AccountDataStore) AppGlobals.hook).findItem(sweepJson.getString("monitor_accountnumber"));
                sweep.status = Analytics.optStringOrNull(sweepJson, "monitor_accountIDFormatted");
                sweep.message = Analytics.optStringOrNull(sweepJson, "transfer_accountIDFormatted");
                sweep.toAccount = ((AccountDataStore) AppGlobals.hook).findItem(sweepJson.getString("transfer_accountnumber"));
                // The amount comes from "target_amount4calculation", not from a display field, and
                // is parsed by MoneyFormats.parseDecimal.
                sweep.amount = MoneyFormats.parseDecimal(sweepJson.getString("target_amount4calculation"));
                // A balance type or condition with no matching option, or an absent optional
                // condition, leaves schedule or owner null, since HashMap.get returns null.
                sweep.schedule = typesById.get(sweepJson.getString("balance_type"));
                sweep.owner = conditionsById.get(Analytics.optStringOrNull(sweepJson, "monitor_balance_condition"));
                sweep.type = Analytics.optStringOrNull(sweepJson, "description");
                // A value such as "X, Y" is split on commas and trimmed to "X" and "Y"; valueOf
                // throws IllegalArgumentException for a name that is not an Action constant, which
                // ends the whole task.
                String actions = Analytics.optStringOrNull(sweepJson, "allowable_actions");
                if (!TextUtils.isEmpty(actions)) {
                    for (String action : actions.split(",")) {
                        sweep.actions.add(TransactionModel.Action.valueOf(action.trim()));
                    }
                }
                sweeps.add(sweep);
            }
            ((AccountDataStore) AppGlobals.hook).setSmartTransfers(new TransactionGroup(sweeps, conditions, balanceTypes));
        }
        return response;
    }
}
