/*
 * Requests an e-bill presentment link from the ebillpresentment endpoint, sending the common
 * device and session parameters. On success the url field of the JSON body, or null when that
 * field is absent or JSON null, is wrapped in a TagItem. The item is stored in the response's
 * bundle under the EXTRA_SSO_EBILL key and is also returned as the value of a ValueResponse
 * wrapping the response.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.tokens.TagItem;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class EbillPresentmentRequest extends SamiCall
{
    public EbillPresentmentRequest()
    {
        super(14);
        timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config)
    {
        final BaseRequest request = new PayeeRequest(config);

        // params
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams());

        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("ebillpresentment", params), true);
        // Stays null on failure, so the returned ValueResponse then carries no value.
        Object result = null;

        if (response.isSuccess())
        {
            final Bundle bundle = response.getBundle();

            // parse message body
            final TagItem item = new TagItem();
            // A malformed body throws here, and @SneakyThrows lets the JSONException leave perform
            // unchecked.
            final JSONObject json = new JSONObject(response.getMessage());
            String url = null;

            if (!json.isNull("format"))
            {
                // format is read but not used
                json.getString("format");
            }
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves url null instead of throwing from getString.
            if (!json.isNull("url"))
            {
                url = json.getString("url");
            }
            item.value = url;
            bundle.putSerializable("com.dortevik.intent.extra.EXTRA_SSO_EBILL", item); // pass data
            // The same TagItem instance goes into the bundle and into the ValueResponse.
            result = item;
        }

        return new ValueResponse<>(response, result);
    }
}
