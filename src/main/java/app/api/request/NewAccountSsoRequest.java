/*
 * Calls the newaccountsso endpoint with the common device and session parameters plus those from a
 * GoalRequest config. On success the JSON body is parsed by PaymentJsonParser.parseWebRequest and
 * stored in a new bundle under the EXTRA_SSO_DATA key, the same key AutomatedSavingsRequest fills.
 * A failed response is returned with no bundle.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.GoalRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class NewAccountSsoRequest extends SamiCall<BaseResponse>
{
    public NewAccountSsoRequest()
    {
        super(1);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config)
    {
        // create request with common request params
        final BaseRequest request = new GoalRequest(config);

        // build api call
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams()); // request params

        // execute call
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("newaccountsso", params),
                true);
        if (response.isSuccess())
        {
            final Bundle bundle = new Bundle();

            // parse message body and return data
            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA",
                    PaymentJsonParser.parseWebRequest(new JSONObject(response.getMessage())));

            response.bundle = bundle;
        }

        return response;
    }
}
