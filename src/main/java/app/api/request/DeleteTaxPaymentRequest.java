/*
 * Deletes one tax payment on the server. perform merges the common parameters, the device and
 * session values and the parameters of a KycRequest built from the given config, then adds the
 * payment identifier and sends the deletetaxpayment JSON call.
 */
package app.api.request;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.KycRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import e.g.f.l.ids.Identifier;

import java.util.Map;

/**
 * Tells the server to delete a tax payment.
 */
public class DeleteTaxPaymentRequest extends SamiCall<BaseResponse> {
    public Identifier payment;

    public DeleteTaxPaymentRequest(Identifier payment){
        super(2);
        this.payment = payment;
        this.timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig request) {
        BaseRequest deleteRequest = new KycRequest(request);
        Identifier payment = this.payment;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Added after the fixed entries, so KycRequest keys with the same names replace them;
        // payment_id comes last and always holds the payment value.
        params.putAll(deleteRequest.config.getParams());
        params.put("payment_id", payment.value);
        return new BaseResponse(ApiClient.sendJsonRequest("deletetaxpayment", params), true);
    }
}
