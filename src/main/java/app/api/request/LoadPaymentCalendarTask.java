/*
 * Loads bill-pay delivery dates for one payee and recurrence and turns them into a ConfigState.
 * perform sends the payee id and recurring settings with the common parameters. On success it
 * parses the message as JSON into monthly buckets, gathers their dates into a set and reads
 * defaultDate as lastUpdated. It then puts the state in a Bundle on the response. The result is a
 * ValueResponse whose value is null when the call fails.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.bank.core.model.billpay.CalendarRequest;
import app.request.PayeeIdsRequest;
import app.request.BaseRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import api.response.ValueResponse;
import bank.payments.network.ConfigState;
import d.y.AppUtils;
import text.format.DateFormats;
import com.dortevik.App;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadPaymentCalendarTask extends SamiCall {

    public final CalendarRequest calendarRequest;

    public LoadPaymentCalendarTask(CalendarRequest calendarRequest) {
        super(3);
        timeout = 104;
        this.calendarRequest = calendarRequest;
    }

    /**
     * This constructor lets the caller choose the task id, while the first one uses a fixed id;
     * both set the same timeout.
     */
    public LoadPaymentCalendarTask(int taskId, CalendarRequest calendarRequest) {
        super(taskId);
        timeout = 104;
        this.calendarRequest = calendarRequest;
    }

    @Override
    public BaseResponse perform(RequestConfig config) throws JSONException {
        BaseRequest request = new PayeeIdsRequest(config);
        CalendarRequest calendarRequest = this.calendarRequest;
        // The ach permission is read once before the request, so both parsing helpers below get
        // the same value.
        boolean isBiPaySeptemberRelease = App.instance.getListener().preferences.value.permissions.achEnabled;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("impl", "FULLBILLPAY_IPAY");
        params.put("calendartype", "BILLPAY");

        params.put("payee_id", calendarRequest.payeeId);
        params.put("recurring_frequency", calendarRequest.recurringFrequency);
        params.put("recurring_params", calendarRequest.recurringParams);
        BaseResponse response = new BaseResponse(
                ApiClient.sendJsonRequest("calendarinfo", params), false);
        ConfigState calendarEvents = null;
        if (response.isSuccess()) {
            JSONObject calendarInfo = new JSONObject(response.getMessage());
            calendarEvents = new ConfigState();
            calendarEvents.monthlyBuckets = AppUtils.parseDeliveryOptionsByDate(true, calendarInfo, false, true, isBiPaySeptemberRelease);
            // A HashSet keeps each date once, even if several buckets contain it.
            HashSet<String> dateList = new HashSet<>();
            AppUtils.collectDates(calendarEvents.monthlyBuckets, dateList, isBiPaySeptemberRelease);
            calendarEvents.keys = dateList;
            calendarEvents.lastUpdated = DateFormats.parseDate(response.data.get("defaultDate"));
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarEvents);
            response.bundle = bundle;
        }
        // calendarEvents stays null unless the call succeeded, so callers must handle a null
        // value.
        return new ValueResponse<>(response, calendarEvents);
    }
}
