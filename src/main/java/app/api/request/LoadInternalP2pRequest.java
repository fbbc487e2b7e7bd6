/*
 * Loads internal person-to-person data from "internal_p2p" and, on success, hands it to the
 * P2pPaymentsRequest to parse into the listener's inbox and data store. The response's data map
 * holds JSON strings under "payments" and "payees". Each is parsed, and the arrays inside are
 * turned back into text and parsed again as JSONArray before being passed on. Parsing failures
 * leave through sneakyThrow unchanged.
 */
package app.api.request;

import com.dortevik.App;

import account.api.Inbox;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.P2pPaymentsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadInternalP2pRequest extends SamiCall<BaseResponse> {
    public LoadInternalP2pRequest() {
        super(20);
        timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        try {
            P2pPaymentsRequest request = new P2pPaymentsRequest(config);
            Inbox inbox = App.instance.getListener().navigator;
            AccountDataStore dataStore = App.instance.getListener();
            Map<String, String> map = AppGlobals.buildRequestParams(request);
            BaseResponse response = new BaseResponse(ApiClient.execute("internal_p2p", map), true);
            if (response.isSuccess()) {
                // Parse scheduled and historical payments, then payees
                JSONObject payments = new JSONObject(response.data.get("payments"));
                request.parseP2pPayments(inbox, dataStore, new JSONArray(payments.get("scheduledPayments").toString()),
                        new JSONArray(payments.get("historicalPayments").toString()));
                // Payees are parsed only after the payments parse succeeds; an exception while
                // parsing payments leaves the payees unparsed.
                JSONObject payees = new JSONObject(response.data.get("payees"));
                request.parseP2pPayees(inbox, new JSONArray(payees.get("payees").toString()));
            }
            return response;
        } catch (Throwable thrown) {
            // T is inferred as RuntimeException, so a checked JSONException passes through without
            // a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
