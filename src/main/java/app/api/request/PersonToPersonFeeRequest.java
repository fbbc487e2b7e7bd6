/*
 * Fetches the fee for one P2P payee. perform merges the common, device, session and AccountRequest
 * parameters, adds the payee ID and calls p2ppayeefee. The fee text from the reply is wrapped in a
 * ValueResponse and, on success, is also placed in a Bundle under an intent extra key.
 */
package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.AccountRequest;
import app.request.BaseRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import bank.payments.p2p.P2pPayee;

import java.util.Map;

/**
 * The request to get the specific fee info about a payee
 */
public final class PersonToPersonFeeRequest extends SamiCall {

    public final P2pPayee payee;


    public PersonToPersonFeeRequest(P2pPayee payee) {
        super(5);
        this.timeout = 104;
        this.payee = payee;
    }


    @Override
    public BaseResponse perform(RequestConfig request) {
        BaseRequest makePaymentRequest =
                new AccountRequest(request);
        P2pPayee payee = this.payee;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // Config parameters replace any fixed entries with the same names; p2ppayee_id is added
        // afterwards and is not replaced.
        params.putAll(makePaymentRequest.config.getParams());
        params.put("p2ppayee_id", payee.getPayeeId());

        Map<String, String> data = ApiClient.sendJsonRequest("p2ppayeefee", params);
        // A reply without the fee key gives an empty string instead of null for both the response
        // value and the Bundle.
        String personToPersonFee = data.containsKey("p2ppayeefee") ? data.get("p2ppayeefee") : "";
        BaseResponse response = new ValueResponse<>(data, personToPersonFee);
        // The Bundle is attached only on success; on failure response.bundle stays as the
        // constructor left it.
        if (response.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("com.dortevik.intent.extra.PERSON_TO_PERSON_FEE", personToPersonFee);
            response.bundle = bundle;
        }

        return response;
    }
}
