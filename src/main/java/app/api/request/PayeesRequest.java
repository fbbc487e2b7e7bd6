/*
 * Loads the payee list by delegating to P2pPaymentsRequest in LOAD_PAYEES mode, passing it the
 * listener store and that store's navigator; no request parameters are built in this class.
 */
package app.api.request;

import com.dortevik.App;

import app.sami.task.SamiCall;
import api.response.BaseResponse;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;

public class PayeesRequest extends SamiCall<BaseResponse> {

  public PayeesRequest() {
    super(22);
    timeout = 104;
  }

  @Override
  public BaseResponse perform(RequestConfig config) {

    return new P2pPaymentsRequest(config).loadP2pPayments(
        App.instance.getListener().navigator,
        App.instance.getListener(),
        P2pPaymentsRequest.P2pLoadMode.LOAD_PAYEES);
  }
}
