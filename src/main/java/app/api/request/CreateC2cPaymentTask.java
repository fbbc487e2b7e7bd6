/*
 * Submits a one-time c2c payment described by a Transaction and, on success, adds a local copy of
 * it so the list shows it before any reload. perform gathers the common device, session and config
 * parameters and adds the amount, source account and memo. It identifies the target either by its
 * stored id or by nickname, account number and an optional type. On success the copy goes to the
 * front of cardsState and the listener's item list is flagged stale. onResultReady then reports a
 * qualifying rating event whatever the response was.
 */
package app.api.request;

import app.account.model.Account;
import app.core.AppGlobals;
import app.core.ServiceMarker;
import e.g.f.l.ids.Identifier;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.cards2.AccountStore;
import app.cards2.NamedEntity;
import app.cards2.Transaction;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.BaseRequest;
import app.request.PaymentsRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import text.format.MoneyFormats;
import com.dortevik.App;

import java.util.Date;
import java.util.Map;

public class CreateC2cPaymentTask extends SamiCall<BaseResponse> {
    public final Transaction transfer;

    public CreateC2cPaymentTask(Transaction transfer) {
        super(3);
        timeout = 102;
        this.transfer = transfer;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PaymentsRequest(config);
        ServiceMarker services = App.instance.getListener().services;
        AccountDataStore listener = App.instance.getListener();
        Transaction transfer = this.transfer;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        // The cast requires transfer to be a TransactionImpl; any other Transaction implementation
        // throws ClassCastException here.
        Transaction.TransactionImpl transferImpl = (Transaction.TransactionImpl) transfer;
        Account fromAccount = transferImpl.category;
        app.cards2.Account target = transferImpl.account;

        params.put("amount", MoneyFormats.formatCurrency(transferImpl.amount));
        params.put("from_account", fromAccount.getAccountNumber());
        // A null description sends a null memo rather than the text "null".
        params.put("memo", transferImpl.description == null ? null : transferImpl.description.toString());

        // The two branches are alternatives: a target with an id sends only that id, and a target
        // without one sends its display name, account number and, when it has a linked entity,
        // that entity's id as the account type.
        if (target.getId() != null) {
            params.put("payee_id", target.getId().value);
        } else {
            params.put("nickname", target.getDisplayName());
            params.put("accountnumber", target.getAccountNumber());
            if (target.getLinkedEntity() != null) {
                params.put("accounttype", ((NamedEntity.NamedEntityImpl) target.getLinkedEntity()).id.value);
            }
        }
        final BaseResponse response = new BaseResponse(
                ApiClient.sendJsonRequest("onetimec2cpayment", params), true);
        if (response.isSuccess()) {
            // The local record copies target, category, amount and memo from the request, takes
            // its id from the server's response and uses the current time as its date.
            Transaction.TransactionImpl payment = new Transaction.TransactionImpl();
            payment.setId(new Identifier(response.data.get("id")));
            payment.account = target;
            payment.category = transferImpl.category;
            payment.amount = transferImpl.amount;
            payment.setDate(new Date());
            payment.description = transferImpl.description;

            ((AccountStore) services).cardsState.value.add(0, payment);
            // The copy is inserted at index 0 of cardsState so it appears first; the stale flag
            // makes the full item list load again later.
            listener.getAllItems().stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        // The rating event goes out only when a session exists; a null session skips it.
        RatingEventSink handler = App.instance.getSession();
        if (handler != null) {
            final RatingEvent qualifyingAction = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) handler).handleEvent(qualifyingAction);
        }
    }
}
