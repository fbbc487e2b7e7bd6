/*
 * Fetches the account-to-account calendar from the a2acalendarinfo endpoint and, on a successful
 * reply, turns the message into a ConfigState that is both stored in the shared AccountDataStore
 * and returned. The parameters are the common set plus device id, OS version and session, with the
 * request config's own parameters laid over them last. A failed call returns a ValueResponse with
 * the same status but a null value, so callers must check success before reading the value.
 */
package app.api.request;

import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;
import bank.payments.network.ConfigState;
import lombok.SneakyThrows;
import text.format.DateFormats;

/**
 * @details Loads the calendar info for account to account transfers
 */
public class A2aCalendarInfoRequest extends SamiCall<BaseResponse>
{


    /////// Public Methods ///////

    @SneakyThrows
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

        // putAll runs after the fixed keys, so a config parameter with the same name replaces
        // olddid, osversion or session.
        paramMap.putAll (request.config.getParams ());

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest ("a2acalendarinfo", paramMap), false);
        final ValueResponse<ConfigState> a2aResponse;

        if (response.isSuccess ())
        {
            final ConfigState state = new ConfigState ();
            state.lastUpdated = DateFormats.parseDate (response.data.get ("defaultDate"));
            // The message is parsed as JSON twice, once for the date buckets and once for the
            // keys; a malformed message throws JSONException, which @SneakyThrows lets escape
            // perform unchecked.
            state.monthlyBuckets = AppUtils.parseDeliveryOptionsByDate (true, new JSONObject (response.getMessage ()), false);
            state.keys = AppUtils.getKeys (new JSONObject (response.getMessage ()));

            ((AccountDataStore) AppGlobals.hook).setAlert (state);

            // The store is updated before the state is wrapped, so the shared store holds the new
            // state even if the caller ignores the returned response.
            a2aResponse = new ValueResponse<ConfigState> (response, state);
        }
        else
        {
            a2aResponse = new ValueResponse<ConfigState> (response, null);
        }

        return a2aResponse;
    }


    /////// Constructors ///////

    public A2aCalendarInfoRequest ()
    {
        super (7);
        this.timeout = 104;
    }

}
