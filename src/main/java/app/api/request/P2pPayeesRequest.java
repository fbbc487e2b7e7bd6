package app.api.request;

import app.banking.data.listener.DataListener;
import app.banking.net.call.ServiceCall;
import app.banking.service.ServiceContext;
import app.request.AccountRequest;
import app.banking.service.api.ApiRequest;
import app.service.request.config.RequestConfig;
import app.banking.service.http.ServiceClient;
import bank.payments.p2p.P2pPayee;
import api.response.BaseResponse;
import api.response.ListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads person-to-person payees. On success the parsed list is handed to the listener.
 */
public final class P2pPayeesRequest extends ServiceCall {
    public P2pPayeesRequest() {
        super(2);
        this.category = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        ApiRequest request = new AccountRequest(config);
        Map<String, String> params = ServiceContext.newParams();
        params.put("olddid", ServiceContext.client.getOldDeviceId());
        params.put("osversion", ServiceContext.client.getOsVersion());
        params.put("session", ServiceContext.client.session.token);
        params.putAll(request.config.getParams());
        Map result = ServiceClient.call("p2ppayees", params);
        List<P2pPayee> payees;
        // A JSONException anywhere discards the payees already parsed and falls back to an empty
        // list. Bad JSON therefore never surfaces as an error.
        try {
            // Create the expected response from the body
            JSONArray payeeJson = new JSONArray((String) result.get("message"));
            payees = new ArrayList<P2pPayee>();
            for (int i = 0; i < payeeJson.length(); i++) {
                // Each array element wraps its payee under "p2ppayee".
                JSONObject json = payeeJson.getJSONObject(i)
                        .getJSONObject("p2ppayee");
                P2pPayee p = new P2pPayee(json);
                payees.add(p);
            }
        } catch (JSONException e) {
            // empty container
            payees = new ArrayList<P2pPayee>();
        }

        BaseResponse response = new ListResponse<P2pPayee>(result, payees);
        // Only a successful response reaches the listener, even though the payees are parsed
        // either way.
        if (response.wasSuccess()) {
            ((DataListener) ServiceContext.listener)
                    .setRuleList(payees);
        }
        return response;
    }
}
