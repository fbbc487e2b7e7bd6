/*
 * Fetches the bill pay calendar options for one payee. On success it converts them into a
 * ConfigState holding monthly and daily delivery buckets, the set of all their dates and a
 * calendar filter. The state goes into the response bundle and is also returned as the value of a
 * ValueResponse, which carries null when the reply failed.
 */
package app.api.request;

import android.os.Bundle;

import com.dortevik.App;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ValueResponse;
import bank.payments.network.ConfigState;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

/**
 * Downloads the bill pay calendar options for a payee.
 *
 */
public class PayeeCalendarInfoRequest extends SamiCall {

    public final String payeeId;

    public PayeeCalendarInfoRequest(String payeeId) {
        super(12);
        this.payeeId = payeeId;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig sessionConfiguration) {
        BaseRequest request = new PayeeRequest(sessionConfiguration);
        // Read once at the start, before the request is sent. backdated below is its negation, so
        // true here gives false there.
        boolean isAsap = App.instance.getListener().menu
                .value.isSendOnDate();
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("calendartype", "billpay");
        params.put("payee_id", payeeId);
        BaseResponse response = new BaseResponse(ApiClient.send("ppcalendarinfo", params), false);
        ConfigState instructions = null;
        if (response.isSuccess()) {
            Bundle bundle = response.getBundle();
            JSONObject root = new JSONObject(response.getMessage());
            JSONObject options = root.getJSONObject("calendaroptions");
            instructions = new ConfigState();

            boolean backdated = !isAsap;
            // Monthly and daily buckets are parsed from the same options with the same flags
            // except the third argument, which is false for monthly and true for daily.
            instructions.monthlyBuckets = d.y.AppUtils.parseDeliveryOptionsByDate(true, options, false, true, backdated);
            instructions.setDailyBuckets(d.y.AppUtils.parseDeliveryOptionsByDate(true, options, true, true, backdated));
            // A HashSet merges the dates from both bucket sets, so a date in both is kept once.
            HashSet<String> collector = new HashSet<String>();
            d.y.AppUtils.collectDates(instructions.monthlyBuckets, collector, backdated);
            d.y.AppUtils.collectDates(instructions.getDailyBuckets(), collector, backdated);
            instructions.keys = collector;
            instructions.filter = d.y.AppUtils.parseCalendarFilter(root);
            bundle.putSerializable("EXTRA_CALENDAR_BUNDLE", instructions);
        }
        return new ValueResponse<ConfigState>(response, instructions);
    }
}
