/*
 * Requests the account-to-account transfer list from the a2atransfers endpoint, parses the message
 * into a Transfer, and on a successful reply hands it to the shared AccountDataStore as its banner
 * before returning it. Unlike the calendar request, it wraps the raw response map directly in a
 * ValueResponse and parses before success is known.
 */
package app.api.request;

import java.text.ParseException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.payments.model.transfer.Transfer;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;

/**
 * @details Loads the account to account transfers
 */
public class A2aTransfersRequest extends SamiCall<BaseResponse>
{

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new TextShareRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        final Map<String, String> response = ApiClient.sendJsonRequest ("a2atransfers", paramMap);

        // an unparsable message yields an empty transfer
        Transfer transfer;
        try
        {
            // Parsing happens before success is checked, so a failed reply is still paired with
            // whatever Transfer came out, possibly the empty fallback.
            transfer = AppUtils.parseAccountList (new JSONObject (response.get ("message")));
        }
        catch (JSONException | ParseException e1)
        {
            transfer = new Transfer ();
        }

        // The wrapped value is never null: it is either the parsed transfer or the empty fallback.
        final ValueResponse<Transfer> sellerBankAccountResponse = new ValueResponse<Transfer> (response, transfer);

        // Only successful replies update the store; a failed one leaves the previous banner in
        // place.
        if (sellerBankAccountResponse.isSuccess ())
        {
            ((AccountDataStore) AppGlobals.hook).setBanner (sellerBankAccountResponse.value);
        }

        return sellerBankAccountResponse;
    }


    /////// Constructors ///////

    public A2aTransfersRequest ()
    {
        super (6);
        this.timeout = 104;
    }
}
