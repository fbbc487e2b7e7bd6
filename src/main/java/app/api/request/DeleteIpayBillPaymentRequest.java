/*
 * Deletes a bill payment through deletebillpayment with impl fixed to FULLBILLPAY_IPAY, and marks
 * the listener's preferences stale on success.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.bank.core.model.billpay.Payment;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.service.request.config.RequestConfig;

public class DeleteIpayBillPaymentRequest extends SamiCall<BaseResponse> {

    /**
     * Sent as "true" or "false" in next_only.
     */
    public final boolean nextOnly;
    public final Payment billPayment;

    public DeleteIpayBillPaymentRequest(boolean nextOnly, Payment billPayment) {
        super(10);
        this.timeout = 102;
        this.nextOnly = nextOnly;
        this.billPayment = billPayment;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeIdsRequest(config);
        boolean next = this.nextOnly;
        // Read before anything is sent, so a null billPayment throws NullPointerException ahead of
        // the network call.
        String billPaymentId = billPayment.paymentId;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("impl", "FULLBILLPAY_IPAY");
        params.put("next_only", String.valueOf(next));
        params.put("billpayment_id", billPaymentId);
        final BaseResponse res = new BaseResponse(ApiClient.sendJsonRequest("deletebillpayment", params), true);
        if (res.isSuccess()) {
            // On success the preferences are flagged stale, not the session.
            App.instance.getListener().preferences.stale = true;
        }
        return res;
    }
}
