/*
 * Submits a new account-to-account transfer to the a2aaddtransfer endpoint. perform starts from
 * the common device and session parameters, then copies the source and destination contacts,
 * amount, schedule, memo and delivery method of the held TransferRequest into a flat string map.
 * It sends the map through TextShareRequest.createRequest and, on success, has parseShareBody
 * parse the body. When the result is delivered, onResultReady reports a qualifying rating event to
 * the app session if there is one.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.DeliveryMethod;
import app.payments.model.transfer.TransferRequest;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.sami.task.SamiCall;
import text.format.DateFormats;

import java.util.Map;

public class AddTransferRequest extends SamiCall<BaseResponse>
{
    /**
     * Read by perform to fill every transfer parameter; nothing in this class assigns to it after
     * construction.
     */
    public final TransferRequest transfer;

    public AddTransferRequest(final TransferRequest transfer)
    {
        super(3);
        timeout = 102;
        this.transfer = transfer;
    }

    @Override
    public void onResultReady(final BaseResponse result)
    {
        // With no session the rating event is dropped; when a session exists, the cast requires it
        // to be a RatingEventHandler, or a ClassCastException is thrown.
        RatingEventSink session = App.instance.getSession();
        if (session != null)
        {
            ((RatingEventHandler) session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config)
    {
        final BaseRequest request = new TextShareRequest(config);
        final TransferRequest transfer = this.transfer;
        // Flag from the app listener's banner state; when false the memo parameter is sent as null
        // and the transfer note is left out.
        final boolean memo = App.instance.getListener().banner.value.hasSchedule;

        // build params
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        // putAll runs after the common entries, so a key present in both takes the request
        // config's value.
        params.putAll( request.config.getParams());

        final Contact source = transfer.sourceAccount;
        final Contact dest = transfer.contact;

        params.put("from_accountnumber", source.id);
        // The source contact's favorite flag gives the external marker; its email is always sent
        // as the routing number, but its firstName goes as account type only when the flag is
        // true.
        params.put("from_is_external", Boolean.toString(source.favorite));
        params.put("from_routingnumber", source.email);
        params.put("from_accounttype", source.favorite ? source.firstName : null);

        params.put("to_accountnumber" , dest.id);
        params.put("to_is_external", Boolean.toString(dest.favorite));
        // For the destination, both routing number and account type depend on the flag, e.g.
        // favorite=false sends to_is_external=false with both values null.
        params.put("to_routingnumber" , dest.favorite ? dest.email : null);
        params.put("to_accounttype", dest.favorite ? dest.firstName : null);

        // The amount sent is the transfer's fee field, rendered by its toString.
        params.put("amount", transfer.fee.toString());

        params.put("start_date", DateFormats.formatIso(transfer.startDate));
        params.put("recurring_count", String.valueOf(transfer.count));
        params.put("recurring_frequency", transfer.frequency);
        params.put("memo", memo ? transfer.note : null);
        final DeliveryMethod method = transfer.deliveryMethod;

        // A missing delivery method sends service_type as null instead of failing on method.code.
        params.put("service_type" , (method != null) ? method.code : null);

        // create request
        BaseResponse response = TextShareRequest.createRequest("a2aaddtransfer", params);
        // A failed response is returned as is, with its body left unparsed.
        if (response.isSuccess())
        {
            // parse message content
            TextShareRequest.parseShareBody(response);
        }

        return response;
    }
}
