/*
 * Sends a one-time person-to-person payment dated now to "onetimep2ppayment". perform copies the
 * source account, payee details, amount, type and description from the P2pPayment. A successful
 * response marks the data store's p2p payment list and full item list stale. When the result is
 * ready, onResultReady reports a qualifying action to the session's rating handler.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import bank.payments.p2p.P2pPayment;
import app.request.AccountRequest;
import app.request.BaseRequest;
import app.rating.model.RatingEvent;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import text.format.DateFormats;

import java.util.Date;
import java.util.Map;

public final class OneTimeP2pPaymentRequest extends SamiCall<BaseResponse> {

    public final P2pPayment p2pPayment;

    public OneTimeP2pPaymentRequest(P2pPayment p2pPayment) {
        super(4);
        timeout = 102;
        this.p2pPayment = p2pPayment;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        // The response is not inspected, so the rating event is sent for failed payments as well
        // as successful ones. When there is no session, nothing is sent.
        RatingEventSink handler = App.instance.getSession();
        if (handler != null) {
            RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) handler).handleEvent(event);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new AccountRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());
        map.put("accountnumber_from", p2pPayment.getSource().getAccountNumber());
        map.put("accountnumber_to", p2pPayment.getPayee().getAccountNumber());
        map.put("accounttype_to", p2pPayment.getPayee().getPayeeType());
        map.put("lastname", p2pPayment.getPayee().getName());
        map.put("p2ppayee_id", p2pPayment.getPayee().getPayeeId());
        map.put("amount", p2pPayment.getAmount().toString());
        map.put("p2ptype", p2pPayment.getType());
        map.put("description", p2pPayment.getDescription());
        // futuredate is the current moment, formatted by DateFormats.formatIso at the time perform
        // runs.
        map.put("futuredate", DateFormats.formatIso(new Date()));
        BaseResponse response = new BaseResponse(ApiClient.execute("onetimep2ppayment", map), true);
        if (response.isSuccess()) {
            AccountDataStore dataStore = App.instance.getListener();
            dataStore.p2pPayments.stale = true;
            dataStore.getAllItems().stale = true;
        }
        return response;
    }
}
