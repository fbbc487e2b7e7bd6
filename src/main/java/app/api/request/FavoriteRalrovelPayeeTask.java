/*
 * Toggles whether a payee is a favorite. perform reads the payee's enabled flag and sends either
 * remove_favorite_ralrovel_payee or add_favorite_ralrovel_payee with the same two parameters. The
 * parameter map comes from AppGlobals.buildRequestParams with a payment request rather than being
 * assembled by hand. No local state changes, and the caller gets the response as is.
 */
package app.api.request;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.payments.model.payment.Bill;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;

public class FavoriteRalrovelPayeeTask extends SamiCall<BaseResponse> {

    public final Bill payee;

    public FavoriteRalrovelPayeeTask(Bill bill) {
        super(3);
        this.timeout = 102;
        this.payee = bill;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        // A payee that is already a favorite gets removed, otherwise it is added
        if (payee.enabled) {
            PaymentRequest paymentRequest = new PaymentRequest(config);
            Bill bill = payee;
            Map<String, String> buildRequestParams = AppGlobals.buildRequestParams(paymentRequest);
            // The payee is identified by its memo (the ralrovel id) together with its type.
            buildRequestParams.put("payee_id", bill.memo);
            // payee_type is taken from the bill's routingNumber field.
            buildRequestParams.put("payee_type", bill.routingNumber);
            return new BaseResponse(ApiClient.sendJsonRequest("remove_favorite_ralrovel_payee", buildRequestParams), false);
        }
        // Reached only when payee.enabled is false. The add call sends exactly the same payee_id
        // and payee_type as the remove call, so the endpoint alone decides the direction.
        PaymentRequest paymentRequest = new PaymentRequest(config);
        Bill bill = payee;
        Map<String, String> buildRequestParams = AppGlobals.buildRequestParams(paymentRequest);
        buildRequestParams.put("payee_id", bill.memo);
        buildRequestParams.put("payee_type", bill.routingNumber);
        return new BaseResponse(ApiClient.sendJsonRequest("add_favorite_ralrovel_payee", buildRequestParams), false);
    }
}
