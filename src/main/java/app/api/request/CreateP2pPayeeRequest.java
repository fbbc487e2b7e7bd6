/*
 * Creates a person-to-person payee through internal_p2p_payee_create. On success, it builds a
 * local Payee.PayeeData from the server's id and the entered fields and appends it to the
 * navigator's scheduleState list.
 */
package app.api.request;

import android.text.TextUtils;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.parser.PaymentJsonParser;
import e.g.f.l.ids.Identifier;
import account.api.Inbox;
import account.api.Payee;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;

public class CreateP2pPayeeRequest extends SamiCall<BaseResponse> {

    public final Payee payee;

    public CreateP2pPayeeRequest(Payee payee) {
        super(17);
        timeout = 102;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        P2pPaymentsRequest request = new P2pPaymentsRequest(config);
        Inbox inbox = App.instance.getListener().navigator;
        Payee payee = this.payee;

        Map<String, String> params = AppGlobals.buildRequestParams(request);
        // The nickname key is sent only when the phone value is non-empty; TextUtils.isEmpty
        // treats null and "" alike.
        if (!TextUtils.isEmpty(payee.getPhone())) {
            params.put("nickname", payee.getPhone());
        }

        params.put("firstName", payee.getFirstName());
        params.put("lastName", payee.getEmail());
        params.put("accountNumber", payee.getAccountNumber());
        // The accountType key is sent only when an account is attached.
        if (payee.getAccount() != null) {
            params.put("accountType", payee.getAccount().getId().value);
        }
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("internal_p2p_payee_create", params), true);

        if (response.isSuccess()) {
            Payee.PayeeData savedPayee = new Payee.PayeeData();

            // The saved record takes its id from the server's response data.
            savedPayee.id = new Identifier(response.data.get("id"));
            savedPayee.address = payee.getPhone();
            savedPayee.firstName = payee.getFirstName();
            savedPayee.email = payee.getEmail();
            // The local copy keeps the result of maskAccountNumber, not the raw input.
            savedPayee.accountNumber = PaymentJsonParser.maskAccountNumber(payee.getAccountNumber()).toString();
            savedPayee.account = payee.getAccount();

            // The record is added only after success, so a failed create leaves the list
            // unchanged.
            inbox.scheduleState.value.add(savedPayee);
        }

        return response;
    }
}
