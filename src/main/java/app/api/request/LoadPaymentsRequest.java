/*
 * Loads payments by passing the listener's services and the listener to
 * PaymentsRequest.loadPayments in LOAD_PAYMENTS mode, and returns whatever response that call
 * builds.
 */
package app.api.request;

import com.dortevik.App;

import app.request.PaymentsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

public class LoadPaymentsRequest extends SamiCall<BaseResponse> {

    public LoadPaymentsRequest() {
        super(5);
        timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        return new PaymentsRequest(config).loadPayments(
                App.instance.getListener().services,
                App.instance.getListener(),
                PaymentsRequest.LoadMode.LOAD_PAYMENTS);
    }
}
