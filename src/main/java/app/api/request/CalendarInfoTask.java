/*
 * Posts a calendar type and payee id to the calendarinfo endpoint. On success it turns the JSON
 * reply into a ConfigState holding the default date, the per-date buckets and the keys. That state
 * is returned as the value of a ValueResponse and is also stored, serialized, in the response
 * bundle under EXTRA_CALENDAR_BUNDLE, so callers can read it either way. On failure the value is
 * null and no bundle is set here.
 */
package app.api.request;

import android.os.Bundle;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JobRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import bank.payments.network.ConfigState;
import text.format.DateFormats;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import d.y.AppUtils;

/**
 * Performs a request to get calendar information for a transaction.
 */
public class CalendarInfoTask extends SamiCall {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public CalendarInfoTask(String calendarType, String payeeId) {
        super(1006);
        this.timeout = 104;

        this.calendarType = calendarType;
        this.payeeId = payeeId;
    }

    // *********************************************************************************************
    // MEMBERS
    // *********************************************************************************************

    public final String calendarType;
    public final String payeeId;

    // *********************************************************************************************
    // API REQUEST
    // *********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(RequestConfig requestConfig) throws JSONException {

        // Stays null unless the request succeeds, so a failed call yields a ValueResponse whose
        // value is null.
        ConfigState bundle = null;

        final BaseRequest request = new JobRequest(requestConfig);

        final String calendarType = this.calendarType;
        final String payeeId = this.payeeId;

        // Common parameters go in first, then device id, OS version and session, then the
        // JobRequest config parameters, and the calendar fields last; put overwrites, so a later
        // entry wins on any shared key.
        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("calendartype", calendarType);
        params.put("payee_id", payeeId);

        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.sendJsonRequest("calendarinfo", params), false);

        if (httpResponse.isSuccess()) {
            bundle = new ConfigState();
            // defaultDate comes from the parsed response data, not from the raw message body used
            // below.
            bundle.lastUpdated = DateFormats.parseDate(httpResponse.data.get("defaultDate"));
            // The message body is parsed as JSON twice, here and again for the keys; a body that
            // is not a JSON object throws JSONException out of perform.
            bundle.monthlyBuckets = AppUtils.parseDeliveryOptionsByDate(true, new JSONObject(
                    httpResponse.getMessage()), false);
            bundle.keys = AppUtils.getKeys(new JSONObject(httpResponse.getMessage()));

            Bundle responseBundle = new Bundle();
            responseBundle.putSerializable("EXTRA_CALENDAR_BUNDLE", bundle);
            httpResponse.bundle = responseBundle;
        }

        return new ValueResponse<>(httpResponse, bundle);
    }
}
