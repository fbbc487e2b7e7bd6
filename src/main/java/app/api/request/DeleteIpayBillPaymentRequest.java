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

/**
 * Deletes a bill payment. nextOnly is sent as the text "true" or "false", and billPayment must be
 * non-null because its id is read directly.
 */
public class DeleteIpayBillPaymentRequest extends SamiCall<BaseResponse> {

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
        String billPaymentId = billPayment.paymentId;
        Map<String, String> r = AppGlobals.buildCommonParams();
        r.put("olddid", AppGlobals.config.getAndroidId());
        r.put("osversion", AppGlobals.config.getOsVersion());
        r.put("session", AppGlobals.config.session.text);
        r.putAll(request.config.getParams());
        r.put("impl", "FULLBILLPAY_IPAY");
        r.put("next_only", String.valueOf(next));
        r.put("billpayment_id", billPaymentId);
        final BaseResponse res = new BaseResponse(ApiClient.sendJsonRequest("deletebillpayment", r), true);
        // Cached bill payments are marked for refresh only on success. A failed delete leaves them
        // untouched.
        if (res.isSuccess()) {
            App.instance.getListener().preferences.stale = true;
        }
        return res;
    }
}
