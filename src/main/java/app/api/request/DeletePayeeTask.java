/*
 * Deletes a payee by posting its account id to deletepayee, tagged with the FULLBILLPAY_IPAY
 * implementation type. On success it marks the listener's preferences as stale so the pay state is
 * reloaded; the response is returned unchanged either way.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import app.bank.core.model.billpay.BankAccount;

/**
 * Performs a request to delete a payee.
 */
public class DeletePayeeTask extends SamiCall<BaseResponse> {

    public DeletePayeeTask(final BankAccount payee) {
        super(7);
        this.timeout = 102;

        this.payee = payee;
    }

    public final BankAccount payee;

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(final RequestConfig requestConfig) {
        final BaseRequest request = new PayeeIdsRequest(requestConfig);

        // The payee's accountId is what goes out as payee_id; the constructor accepts any value,
        // so a null payee throws NullPointerException here.
        final String payeeId = payee.accountId;

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        // Added after the config parameters, so payee_id and impl override any same keys from
        // them.
        params.put("payee_id", payeeId);
        // Set implementation type
        params.put("impl", "FULLBILLPAY_IPAY");

        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.sendJsonRequest("deletepayee", params), true);

        if (httpResponse.isSuccess()) {
            // Force refresh the PAY state
            App.instance.getListener().preferences.stale = true;
        }

        return httpResponse;
    }
}
