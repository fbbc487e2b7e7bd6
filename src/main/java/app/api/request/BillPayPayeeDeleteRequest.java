/*
 * Deletes one bill pay payee through "billpay_payee_delete", identified by its transferId. On
 * success the response gets a new bundle holding the payee and the server's "text" message for a
 * snackbar. The listener's session is then marked stale.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import bank.payments.model.Transfer;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CalendarRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import com.dortevik.App;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Deletes a bill pay payee.
 */
public class BillPayPayeeDeleteRequest extends SamiCall<BaseResponse> {

    public final Transfer payee;

    /**
     * Constructs a BillPayPayeeDeleteRequest for the given payee.
     */
    public BillPayPayeeDeleteRequest(final Transfer payee) {
        super(7);
        this.timeout = 102;
        this.payee = payee;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new CalendarRequest(config);
        final Transfer payee = this.payee;
        final Map<String, String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        // The payee is identified to the server by the Transfer's transferId field.
        data.put("payee_id", payee.transferId);
        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpay_payee_delete", data), true);

        if (response.isSuccess()) {
            // The message must be a JSON object with a "text" string. Otherwise JSONException
            // escapes through SneakyThrows, and the stale flag below is never set.
            final JSONObject json = new JSONObject(response.getMessage());
            final Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.PAYEE", payee);
            bundle.putString("com.dortevik.extra.SNACKBAR_TEXT", json.getString("text"));
            // Assigning a new Bundle replaces any bundle the response already carried.
            response.bundle = bundle;
        }

        // This runs only after the bundle step has completed without throwing.
        if (response.isSuccess()) {
            App.instance.getListener().session.stale = true;
        }

        return response;
    }
}
