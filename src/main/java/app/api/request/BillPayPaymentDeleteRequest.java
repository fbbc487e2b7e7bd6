/*
 * Deletes one bill pay payment through "billpay_payment_delete", identified by the Invoice's
 * reference. On success the response bundle is replaced with one carrying the payment and the
 * server's "text" for a snackbar. The listener's session is then flagged stale.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import bank.payments.model.Invoice;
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
 * Deletes a bill pay payment.
 */
public class BillPayPaymentDeleteRequest extends SamiCall<BaseResponse> {

    /**
     * The payment to delete
     */
    public final Invoice payment;

    /**
     * Constructs a BillPayPaymentDeleteRequest with default timeout and dialogType
     * values.
     */
    public BillPayPaymentDeleteRequest(final Invoice payment) {
        super(4);
        this.timeout = 106;
        this.payment = payment;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        final BaseRequest request = new CalendarRequest(config);
        final Invoice payment = this.payment;
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        data.putAll(request.config.getParams());
        // The server's payment_id is taken from the invoice's reference field.
        data.put("payment_id", payment.reference);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpay_payment_delete", data), true);

        if (response.isSuccess()) {
            final String message = response.getMessage();
            // A message that is not JSON, or that lacks "text", throws JSONException through
            // SneakyThrows. Any bundle already on the response is then left as it was.
            final JSONObject json = new JSONObject(message);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", payment);
            bundle.putString("com.dortevik.extra.SNACKBAR_TEXT", json.getString("text"));
            // Replaces rather than merges with any existing bundle, so only the payment and the
            // snackbar text reach the caller.
            response.bundle = bundle;
        }

        if (response.isSuccess()) {
            // Reached only when the bundle step above did not throw, because an exception there
            // leaves perform early.
            App.instance.getListener().session.stale = true;
        }

        return response;
    }
}
