/*
 * Edits a P2P payee through the internal_p2p_payee_edit endpoint and, on success, swaps the edited
 * Payee into the cached list held by the listener's navigator. Optional fields are sent only when
 * present, and the account type comes from the payee's account id. The cache update relies on the
 * old object being found through inbox.payees by the payee's id.
 */
package app.api.request;

import android.text.TextUtils;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import account.api.Inbox;
import account.api.Payee;
import api.response.BaseResponse;

import com.dortevik.App;

import java.util.Map;

public class EditPayeeRequest extends SamiCall<BaseResponse> {

    public final Payee payee;

    public EditPayeeRequest(Payee payee) {
        super(23);
        this.timeout = 105;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        P2pPaymentsRequest request = new P2pPaymentsRequest(config);
        Inbox inbox = App.instance.getListener().navigator;
        Payee payee = this.payee;
        Map<String, String> params = AppGlobals.buildRequestParams(request);
        params.put("payeeId", payee.getId().value);
        // A null or empty first name or email is simply left out. The email value is sent under
        // the lastName key.
        if (!TextUtils.isEmpty(payee.getFirstName())) {
            params.put("firstName", payee.getFirstName());
        }
        if (!TextUtils.isEmpty(payee.getEmail())) {
            params.put("lastName", payee.getEmail());
        }
        // nickname is always put, taking getPhone(), even when that is null.
        params.put("nickname", payee.getPhone());
        // Account numbers starting with "(" are not sent
        if (!TextUtils.isEmpty(payee.getAccountNumber()) && !payee.getAccountNumber().substring(0, 1).equals("(")) {
            params.put("accountNumber", payee.getAccountNumber());
        }
        if (payee.getAccount() != null) {
            // Sent only when the payee has an account; the value is that account's id.
            params.put("accountType", payee.getAccount().getId().value);
        }
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("internal_p2p_payee_edit", params), true);
        if (response.isSuccess()) {
            // The old cached object for this id must be both in payees and in scheduleState. Otherwise
            // indexOf returns -1 and set throws.
            int index = inbox.scheduleState.value.indexOf(inbox.payees.entries.get(payee.getId()));
            // Replaces the old object at its position, so the list order is kept. The payees map
            // itself is not updated here.
            inbox.scheduleState.value.set(index, payee);
        }
        return response;
    }
}
