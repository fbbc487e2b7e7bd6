/*
 * Loads the person-to-person payment list from "p2ppayments" and builds a P2pPaymentList from the
 * JSON array in the result's "message" entry. It also attaches the optional add-payee address from
 * "p2paddpayeeurl". The list is returned as the value of a ValueResponse and, when that response
 * reports success, stored in the AccountDataStore behind AppGlobals.hook.
 */
package app.api.request;

import android.net.Uri;
import android.text.TextUtils;

import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import bank.payments.p2p.P2pPaymentList;
import app.request.AccountRequest;
import app.request.BaseRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import api.response.ValueResponse;

import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Logic to load a {@link bank.payments.p2p.P2pPaymentList}
 * retrieved from the backend service
 */
public final class LoadP2pPaymentsRequest extends SamiCall {

    /**
     * Standard constructor
     */
    public LoadP2pPaymentsRequest() {
        super(1);
        timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        try {
            BaseRequest request = new AccountRequest(config);
            Map<String, String> map = AppGlobals.buildCommonParams();
            map.put("olddid", AppGlobals.config.getDeviceId());
            map.put("osversion", AppGlobals.config.getOsVersion());
            map.put("session", AppGlobals.config.session.text);
            map.putAll(request.config.getParams());
            Map result = ApiClient.execute("p2ppayments", map);
            P2pPaymentList payments;
            try {
                // A message that is not a JSON array falls back to an empty list instead of
                // failing. A successful response can therefore store an empty list.
                JSONArray array = new JSONArray((String) result.get("message"));
                payments = new P2pPaymentList(array);
                if (result.containsKey("p2paddpayeeurl")) {
                    String url = (String) result.get("p2paddpayeeurl");
                    // An empty or null address becomes Uri.EMPTY; any other address must parse as
                    // a java.net.URL. A MalformedURLException is not caught by the inner
                    // JSONException handler and leaves perform through sneakyThrow.
                    payments.uri = TextUtils.isEmpty(url) ? Uri.EMPTY : Uri.parse(new URL(url).toString());
                }
            } catch (JSONException e) {
                payments = new P2pPaymentList();
            }
            BaseResponse response = new ValueResponse<>(result, payments);
            if (response.isSuccess()) {
                ((AccountDataStore) AppGlobals.hook).setP2pPayments(payments);
            }
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
