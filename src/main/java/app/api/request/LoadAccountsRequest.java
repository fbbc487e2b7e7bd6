/*
 * Loads all payments by delegating to PaymentsRequest.loadPayments in LOAD_ALL mode, passing the
 * app listener and its services, and returns that response unchanged.
 */
package app.api.request;

import app.sami.task.SamiCall;
import app.request.PaymentsRequest;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import com.dortevik.App;

public class LoadAccountsRequest extends SamiCall<BaseResponse> {
    public LoadAccountsRequest() {
        super(4);
        this.timeout = 104;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        PaymentsRequest request = new PaymentsRequest(config);
        return request.loadPayments(App.instance.getListener().services, App.instance.getListener(), PaymentsRequest.LoadMode.LOAD_ALL);
    }
}
