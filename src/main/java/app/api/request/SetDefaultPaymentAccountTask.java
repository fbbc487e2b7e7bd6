/*
 * Sets the default account for payments by sending the accountNumber field as the
 * setdefaultmoxpaymentaccount request, with parameters built from a payment request.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;

public class SetDefaultPaymentAccountTask extends SamiCall<BaseResponse> {
    /**
     * Neither set by the constructor nor final, so it must be assigned before perform runs;
     * perform reads it once.
     */
    public String accountNumber;

    @Override
    public BaseResponse perform(RequestConfig requestConfig) {
        PaymentRequest paymentRequest = new PaymentRequest(requestConfig);
        String accountNumber = this.accountNumber;
        Map<String, String> buildRequestParams = AppGlobals.buildRequestParams(paymentRequest);
        buildRequestParams.put("accountnumber", accountNumber);
        return new BaseResponse(ApiClient.sendJsonRequest("setdefaultmoxpaymentaccount", buildRequestParams), true);
    }

    /**
     * Protected, so the task can be created only from this package or from a subclass.
     */
    protected SetDefaultPaymentAccountTask() {
        super(0);
    }
}
