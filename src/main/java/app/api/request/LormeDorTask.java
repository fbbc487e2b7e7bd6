/*
 * Fetches a single sign-on target from the "account_reconciliation_positive_pay_sso" endpoint and
 * returns it as an Option inside a ValueResponse. The response message is parsed as JSON: "url"
 * becomes the option's name and the "params" object becomes its string map. The same option is
 * also put in the shared account store with setNavHub. On failure the returned value is null and
 * the store is unchanged.
 */
package app.api.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;
import app.model.store.AccountDataStore;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.alerts.meta.Option;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.request.BaseRequest;
import app.request.BillRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

public class LormeDorTask extends SamiCall {
    public LormeDorTask() {
        super(1);
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig reqConf) {
        BaseRequest request = new BillRequest(reqConf);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("account_reconciliation_positive_pay_sso", params), false);
        Option option;
        if (response.isSuccess()) {
            JSONObject json = new JSONObject(response.getMessage());
            option = new Option();
            // Required fields; their values are not used
            json.getBoolean("account_refresh");
            json.getString("format");
            json.getString("method");
            Map<String, String> param = new HashMap<>();
            // Because get throws when the key is absent, "params" must be present; a JSON null or
            // the text "null" leaves the map empty.
            if (json.get("params") != null && !json.get("params").equals("null") && !json.get("params").equals(JSONObject.NULL)) {
                JSONObject paramObject = json.getJSONObject("params");
                Iterator<String> iterator = paramObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    param.put(key, paramObject.getString(key));
                }
            }
            option.values = param;
            json.getBoolean("transaction_refresh");
            // The option goes into the shared store before returning, so callers that ignore the
            // returned value can still read it there.
            option.name = json.getString("url");
            ((AccountDataStore) AppGlobals.hook).setNavHub(option);
        } else {
            option = null;
        }
        return new ValueResponse<>(response, option);
    }
}
