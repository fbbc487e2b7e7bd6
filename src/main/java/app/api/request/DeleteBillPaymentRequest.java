/*
 * Deletes a bill payment by id through the "ppdeletebillpayment" endpoint and flags the listener's
 * menu data stale after a successful delete. The parameters are the shared common parameters, the
 * device and session values and the PayeeRequest config parameters.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class DeleteBillPaymentRequest extends SamiCall<BaseResponse> {

    public final String paymentId;

    public DeleteBillPaymentRequest(String paymentId) {
        super(6);
        this.paymentId = paymentId;
        timeout = 106;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        // Config parameters overwrite any earlier entry with the same key. payment_id is put after
        // them, so it always carries this request's id.
        map.putAll(request.config.getParams());
        map.put("payment_id", paymentId);
        BaseResponse response = new BaseResponse(ApiClient.execute("ppdeletebillpayment", map), true);
        if (response.isSuccess()) {
            App.instance.getListener().menu.stale = true;
        }
        return response;
    }
}
