/*
 * Registers a new payee with the server through the addc2cpayee call and, on success, adds a local
 * record for it to the account list held in the services store. perform first builds the device
 * and session parameters used by the other requests here. It then adds the payee's nickname,
 * account number and optional account type, and sends them. When the call succeeds, it builds an
 * Account.AccountImpl from the server-assigned id and a masked form of the entered number.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.core.ServiceMarker;
import app.payments.parser.PaymentJsonParser;
import app.cards2.Account;
import app.cards2.AccountStore;
import app.cards2.NamedEntity;
import e.g.f.l.ids.Identifier;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PaymentsRequest;
import app.service.request.config.RequestConfig;

public class AddC2cPayeeRequest extends SamiCall<BaseResponse> {
    /**
     * The payee as entered: its display name, account number and linked entity are sent to the
     * server and also copied into the stored record.
     */
    public final Account payee;

    public AddC2cPayeeRequest(Account payee) {
        super(1);
        this.timeout = 102;
        this.payee = payee;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PaymentsRequest(config);
        ServiceMarker store = App.instance.getListener().services;
        Account payee = this.payee;

        // The common map comes first, then device id, OS version and session text, then the
        // config's own params; putAll runs last, so config keys overwrite earlier ones with the
        // same name.
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("nickname", payee.getDisplayName());
        params.put("accountnumber", payee.getAccountNumber());
        // Account type is sent only when a linked entity exists. That entity must be a
        // NamedEntity.NamedEntityImpl, or the cast throws ClassCastException.
        if (payee.getLinkedEntity() != null) {
            params.put("accounttype", ((NamedEntity.NamedEntityImpl) payee.getLinkedEntity()).id.value);
        }
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("addc2cpayee", params), true);

        if (response.isSuccess()) {
            // The local record is built only after success; store must be an AccountStore, or the
            // cast when adding it throws ClassCastException.
            Account.AccountImpl acct = new Account.AccountImpl();
            // The server's returned id becomes the local record's id.
            acct.id = new Identifier(response.data.get("id"));
            acct.name = payee.getDisplayName();
            // The stored number goes through PaymentJsonParser.maskAccountNumber rather than being
            // copied raw.
            acct.accountNumber = PaymentJsonParser.maskAccountNumber(payee.getAccountNumber()).toString();
            acct.linkedEntity = payee.getLinkedEntity();
            ((AccountStore) store).accountsState.value.add(acct);
        }

        return response;
    }
}
