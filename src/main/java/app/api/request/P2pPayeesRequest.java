/*
 * Fetches the P2P payee list from the p2ppayees endpoint and parses the message body, a JSON
 * array, into P2pPayee objects. The response is always wrapped in a ListResponse, holding the
 * parsed payees or an empty list. The store on AppGlobals.hook is updated only when parsing
 * finished and the call succeeded.
 */
package app.api.request;

import app.model.store.AccountDataStore;
import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.AccountRequest;
import app.request.BaseRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import bank.payments.p2p.P2pPayee;
import api.response.BaseResponse;
import api.response.ListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class P2pPayeesRequest extends SamiCall {
    public P2pPayeesRequest() {
        super(2);
        this.timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new AccountRequest(config);
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // The raw result map is kept so that the ListResponse below can be built from it whatever
        // the parse outcome.
        Map result = ApiClient.sendJsonRequest("p2ppayees", params);
        List<P2pPayee> payees;
        boolean parsed = false;
        // A JSONException anywhere discards the payees already parsed and falls back to an empty
        // list that is not stored.
        try {
            // Create the expected response from the body
            JSONArray payeeJson = new JSONArray((String) result.get("message"));
            payees = new ArrayList<P2pPayee>();
            for (int i = 0; i < payeeJson.length(); i++) {
                // Each array element must wrap its payee in a "p2ppayee" object; an element
                // without one throws and empties the whole list.
                JSONObject json = payeeJson.getJSONObject(i)
                        .getJSONObject("p2ppayee");
                P2pPayee payee = new P2pPayee(json);
                payees.add(payee);
            }
            // Set only after the loop ends, so a partly parsed list never counts as parsed.
            parsed = true;
        } catch (JSONException e) {
            // empty container
            payees = new ArrayList<P2pPayee>();
        }

        // Built even for a failed call, in which case it carries the empty fallback list.
        BaseResponse response = new ListResponse<P2pPayee>(result, payees);
        // Only a successful response whose payees parsed fully reaches the listener.
        if (parsed && response.isSuccess()) {
            ((AccountDataStore) AppGlobals.hook)
                    .setP2pPayees(payees);
        }
        return response;
    }
}
