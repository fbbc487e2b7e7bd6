/*
 * Adds one payee on the server and, on success, marks the app's cached menu data stale so that it
 * reloads. The constructor fixes the SamiCall task id and the timeout. perform builds its
 * parameters through PayeeRequest and sends them as a JSON request.
 */
package app.api.request;

import app.net.api.ApiClient;
import app.payments.Payee;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;

import com.dortevik.App;

import java.util.Map;

public class AddPayeeTask extends SamiCall<BaseResponse> {

    public final Payee payee;

    public AddPayeeTask(Payee payee) {
        super(9);
        this.payee = payee;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        PayeeRequest request = new PayeeRequest(config);
        Payee payee = this.payee;
        Map<String, String> params = request.payeeParams(payee);
        // payeename is put after payeeParams has filled the map, so it replaces any value the
        // helper set for that key.
        params.put("payeename", payee.name);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("ppaddpayee", params), true);
        if (response.isSuccess()) {
            App.instance.getListener().menu.stale = true;
        }
        return response;
    }
}
