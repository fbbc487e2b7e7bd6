/*
 * Loads payees by calling PaymentsRequest.loadPayments with the listener's services and the
 * listener itself in LOAD_PAYEES mode, and returns the response that call builds.
 */
package app.api.request;

import com.dortevik.App;

import app.request.PaymentsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

public class LoadPayeesRequest extends SamiCall<BaseResponse> {

    public LoadPayeesRequest() {
        super(6);
        timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        return new PaymentsRequest(config).loadPayments(
                App.instance.getListener().services,
                App.instance.getListener(),
                PaymentsRequest.LoadMode.LOAD_PAYEES);
    }
}
