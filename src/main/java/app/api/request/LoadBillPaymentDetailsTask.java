/*
 * Fetches the full details of one bill payment and fills them into the given Payment. On success
 * the message is parsed as JSON, and the first entry of billpaymentHistory is merged into
 * billPayment using the category map from the preferences. The updated object is also put in a
 * Bundle on the response. The result is a ValueResponse that carries the response and that same
 * Payment object whether or not the call succeeded.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.bank.core.model.billpay.Payment;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import api.response.ValueResponse;
import d.y.AppUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadBillPaymentDetailsTask extends SamiCall {

    public final Payment billPayment;

    public LoadBillPaymentDetailsTask(Payment billPayment) {
        super(2);
        timeout = 104;
        this.billPayment = billPayment;
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {

        BaseRequest request = new PayeeIdsRequest(config);
        Payment billPayment = this.billPayment;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("impl", "FULLBILLPAY_IPAY");
        params.put("billpayment_id", billPayment.paymentId);
        BaseResponse response = new BaseResponse(
                ApiClient.sendJsonRequest("billpaymentdetails", params), false);
        if (response.isSuccess()) {
            // The message holds the JSON body; a missing or empty billpaymentHistory array throws
            // JSONException, which perform declares.
            JSONObject obj = new JSONObject(response.getMessage());
            JSONObject billpayment = obj.getJSONArray("billpaymentHistory").getJSONObject(0);
            // The cast requires AppGlobals.hook to be an AccountDataStore so that its categories
            // can be used while parsing.
            AppUtils.parseBillPayment(billPayment, billpayment, ((AccountDataStore) AppGlobals.hook).preferences.value.categoriesByKey);
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", billPayment);
            response.bundle = bundle;
        }
        // On failure billPayment is returned as it was passed in, since only the success branch
        // changes it.
        return new ValueResponse<>(response, billPayment);
    }
}
