/*
 * Loads the accounts that have statements from the statements endpoint. On success the message's
 * accounts array is parsed into a MessageList, which is always placed in a new response bundle
 * under the statement account list key. A bare success message stands in for an empty list; any
 * other unparsable message is rethrown.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.request.BaseRequest;
import app.request.HistoryRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.payments.model.message.MessageList;
import lombok.SneakyThrows;

/**
 * @details Loads the accounts that have statements
 */
public class StatementsRequest extends SamiCall<BaseResponse>
{


    /////// Public Methods ///////

    @SneakyThrows
    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new HistoryRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.osVersion);

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        final Map<String, String> mappedResponse = ApiClient.sendJsonRequest ("statements", paramMap);

        final BaseResponse response = new BaseResponse (mappedResponse, false);

        if (response.isSuccess ())
        {
            final Bundle bundle = new Bundle ();

            // Starts empty so that a bare success message still yields a list in the bundle.
            final MessageList msgList = new MessageList ();

            try
            {
                final JSONObject json = new JSONObject (response.getMessage ());
                // A missing accounts key also throws JSONException and lands in the catch below.
                final JSONArray accounts = json.getJSONArray ("accounts");

                msgList.messages = PaymentJsonParser.parseBankAccounts (accounts);
            }
            catch (final JSONException e)
            {
                // a plain "success" message means there are no accounts
                if (!response.getMessage ().equalsIgnoreCase ("success"))
                {
                    // For example, "Success" in any letter case gives an empty list, while a
                    // message such as "error" is rethrown; @SneakyThrows carries the checked
                    // JSONException out of perform.
                    throw e;
                }
            }

            // Reached on every successful reply, whether accounts were parsed or the list stayed
            // empty.
            bundle.putSerializable ("com.dortevik.intent.extra.STATEMENT_ACCOUNT_LIST", msgList);
            response.bundle = bundle;
        }

        return response;
    }


    /////// Constructors ///////

    public StatementsRequest ()
    {
        super (1);
        this.timeout = 104;
    }

}
