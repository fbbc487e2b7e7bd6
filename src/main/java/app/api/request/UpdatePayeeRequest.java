/*
 * Updates a payee through "updatepayee" and, on success, marks the listener's preferences data
 * stale. Only accountId is read from the BankAccount. It is sent as payee_id with the fixed impl
 * value and the shared device, session and PayeeIdsRequest config parameters.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.bank.core.model.billpay.BankAccount;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;

import java.util.Map;

public class UpdatePayeeRequest extends SamiCall<BaseResponse> {

    public final BankAccount payee;

    public UpdatePayeeRequest(BankAccount payee) {
        super(6);
        timeout = 102;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeIdsRequest(config);
        String payeeId = payee.accountId;
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        // Config parameters can replace the device and session entries that share a key. payee_id
        // and impl come after them and always hold this request's values.
        map.putAll(request.config.getParams());
        map.put("payee_id", payeeId);
        map.put("impl", "FULLBILLPAY_IPAY");
        BaseResponse response = new BaseResponse(ApiClient.execute("updatepayee", map), true);
        if (response.isSuccess()) {
            App.instance.getListener().preferences.stale = true;
        }
        return response;
    }
}
