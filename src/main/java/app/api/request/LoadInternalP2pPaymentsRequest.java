/*
 * Loads payments through P2pPaymentsRequest.loadP2pPayments in LOAD_PAYMENTS mode, passing the app
 * listener's navigator and the listener itself, and returns that call's response unchanged.
 */
package app.api.request;

import app.sami.task.SamiCall;
import api.response.BaseResponse;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;

import com.dortevik.App;

public class LoadInternalP2pPaymentsRequest extends SamiCall<BaseResponse> {
   public LoadInternalP2pPaymentsRequest() {
      super(21);
      this.timeout = 104;
   }

   @Override
   public BaseResponse perform(RequestConfig config) {
      return new P2pPaymentsRequest(config).loadP2pPayments(App.instance.getListener().navigator, App.instance.getListener(), P2pPaymentsRequest.P2pLoadMode.LOAD_PAYMENTS);
   }
}
