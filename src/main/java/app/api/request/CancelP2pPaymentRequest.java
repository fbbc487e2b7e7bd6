/*
 * Cancels a person-to-person payment via internal_p2p_payment_cancel and, on success, removes it
 * from the navigator's upcoming list. The params come from AppGlobals.buildRequestParams plus the
 * payment id. onResultReady reports a qualifying action to the rating handler whenever a session
 * exists.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import account.api.Inbox;
import account.api.Transaction;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.P2pPaymentsRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;

public class CancelP2pPaymentRequest extends SamiCall<BaseResponse> {

    /**
     * The payment to cancel; this same object is passed to remove on the upcoming list after
     * success.
     */
    public final Transaction payment;

    public CancelP2pPaymentRequest(Transaction payment) {
        super(24);
        timeout = 106;
        this.payment = payment;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        RatingEventSink sink = App.instance.getSession();
        if (sink != null) {
            RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) sink).handleEvent(event);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        P2pPaymentsRequest request = new P2pPaymentsRequest(config);
        // The Inbox is fetched before the request is sent and used afterwards for the removal.
        Inbox inbox = App.instance.getListener().navigator;
        Transaction payment = this.payment;

        // buildRequestParams takes the whole request, unlike the other requests here, which build
        // common params and then copy request.config.getParams().
        Map<String, String> params = AppGlobals.buildRequestParams(request);
        // The payment must be a Transaction.TransactionData, or the cast throws ClassCastException.
        params.put("paymentId", ((Transaction.TransactionData) payment).transactionId.value);

        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("internal_p2p_payment_cancel", params), true);

        if (response.isSuccess()) {
            // Only a successful cancel changes local state; a failure leaves the list as it was.
            inbox.upcoming.value.remove(payment);
        }
        return response;
    }
}
