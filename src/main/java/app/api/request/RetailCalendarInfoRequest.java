/*
 * Loads the retail payment calendar and the payment limits in one call to getretailcalendarinfo.
 * On success the message is parsed once, its calendarInfo part is turned into cutoff dates and its
 * limitInfo part into limits, and both go into a new bundle on the response under separate extra
 * keys.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.json.parsers.ResponseParser;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;
import lombok.SneakyThrows;

/**
 * @details Loads the retail payment calendar and the payment limits
 */
public class RetailCalendarInfoRequest extends SamiCall<BaseResponse>
{

    /////// Public Methods ///////

    @SneakyThrows
    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new CardRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest ("getretailcalendarinfo", paramMap), true);

        if (response.isSuccess ())
        {
            final Bundle bundle = new Bundle ();

            // Both calendarInfo and limitInfo are read from this one parsed object; if either key
            // is missing, getJSONObject throws JSONException, which escapes perform through
            // @SneakyThrows.
            final JSONObject calendarJson = new JSONObject (response.getMessage ());

            final JSONObject json = calendarJson.getJSONObject ("calendarInfo");
            bundle.putSerializable ("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO", AppUtils.parseCutoffDates (json));

            bundle.putSerializable ("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_LIMIT_INFO",
                                    ResponseParser.parseAchLimits (calendarJson.getJSONObject ("limitInfo")));

            // The bundle is attached only after both parts parse, so a caller never sees calendar
            // info without limits.
            response.bundle = bundle;
        }

        return response;
    }


    /////// Constructors ///////

    public RetailCalendarInfoRequest ()
    {
        super (16);
        this.timeout = 104;
    }

}
