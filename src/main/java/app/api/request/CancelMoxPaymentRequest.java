/*
 * Cancels one payment on the server by its id and, when the server reports success, marks the
 * listener's tip data stale. The parameters come from AppGlobals.buildRequestParams for a
 * PaymentRequest, plus the payment id.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.model.payment.Payment;
import app.request.PaymentRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class CancelMoxPaymentRequest extends SamiCall<BaseResponse> {

    public final Payment moxPayment;

    public CancelMoxPaymentRequest(Payment moxPayment) {
        super(7);
        timeout = 106;
        this.moxPayment = moxPayment;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        PaymentRequest request = new PaymentRequest(config);
        Map<String, String> map = AppGlobals.buildRequestParams(request);
        map.put("payment_id", moxPayment.paymentId);
        BaseResponse response = new BaseResponse(ApiClient.execute("ralrovel_cancel_payment", map), true);
        // Only a successful response sets the flag; a failed cancel leaves the tip data as it was.
        if (response.isSuccess()) {
            App.instance.getListener().tip.stale = true;
        }
        return response;
    }
}
