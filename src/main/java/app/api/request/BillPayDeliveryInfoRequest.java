/*
 * Asks the billpaydeliverbyinfo endpoint when a payment to a payee on a given date is estimated to
 * be sent. The payee id and the date, formatted by DateFormats.formatIso, join the common device
 * and session parameters. On success the estimated_send_date field of the JSON body is parsed into
 * a new BucketEntry, which goes into a new bundle on the response under the DATE key.
 */
package app.api.request;

import android.os.Bundle;

import app.core.AppGlobals;
import billpay.payment.Payee;
import api.response.BaseResponse;
import bank.payments.network.BucketEntry;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ProfileRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import text.format.DateFormats;

import java.util.Date;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class BillPayDeliveryInfoRequest extends SamiCall<BaseResponse>
{
    /**
     * Only its payee id is sent; a null payee fails in perform before any request goes out.
     */
    public final Payee payee;
    public final Date date;

    public BillPayDeliveryInfoRequest(final Payee payee, final Date date)
    {
        super(104);
        timeout = 104;
        this.payee = payee;
        this.date = date;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config)
    {
        // create request with common request params
        final BaseRequest request = new ProfileRequest(config);
        final String payeeId = payee.getPayeeId();
        // The date is formatted once, before the parameters are built, and sent as the date
        // parameter.
        final String dateStr = DateFormats.formatIso(date);

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams());
        params.put("payee_id" , payeeId);
        params.put("date", dateStr);

        // execute call
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("billpaydeliverbyinfo", params),
                true);
        if (response.isSuccess())
        {
            // A malformed body makes the JSONObject constructor throw, and @SneakyThrows rethrows
            // it unchecked from perform.
            final JSONObject json = new JSONObject(response.getMessage());
            final Bundle bundle = new Bundle();

            final BucketEntry entry = new BucketEntry();
            // getString throws if estimated_send_date is missing, so a success body without that
            // field ends perform with an exception rather than an empty entry.
            entry.date = DateFormats.parseDate(json.getString("estimated_send_date"));

            bundle.putSerializable("com.dortevik.intent.extra.DATE" , entry);
            response.bundle = bundle;
        }

        // return response
        return response;
    }
}
