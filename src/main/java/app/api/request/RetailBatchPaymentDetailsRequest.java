/*
 * Sends the batch's paymentId as batch_id, together with the common device and session parameters
 * from a CardRequest config, to the getretailbatchpaymentdetails endpoint. The JSON body is parsed
 * by PaymentJsonParser.parsePayment using the settings read from the app listener's fenbeRia
 * state. A failed response is returned with no bundle.
 */
package app.api.request;

import android.os.Bundle;

import com.dortevik.App;

import app.core.AppGlobals;
import app.payments.parser.PaymentJsonParser;
import api.response.BaseResponse;
import app.users.PaymentSettings;
import app.users.ScheduledPayment;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Fetches one retail batch by its paymentId. The parsed payment goes into a new bundle under the
 * PAYMENT key.
 */
public class RetailBatchPaymentDetailsRequest extends SamiCall<BaseResponse>
{
    /**
     * Only its paymentId is read here, as the batch_id parameter.
     */
    public final ScheduledPayment batch;

    public RetailBatchPaymentDetailsRequest(final ScheduledPayment batch)
    {
        super(26);
        timeout = 104;
        this.batch = batch;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config)
    {
        final BaseRequest request = new CardRequest(config);
        final ScheduledPayment batch = this.batch;
        // This PaymentSettings is the app.users type, not the one PaymentHistoryRequest updates,
        // and it is only passed to the parser.
        final PaymentSettings settings = App.instance.getListener().fenbeRia.value.getSettings();

        // build params
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll( request.config.getParams());
        params.put("batch_id", batch.paymentId);

        // execute call
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("getretailbatchpaymentdetails", params), true);
        if (response.isSuccess())
        {
            // A malformed body throws here, and @SneakyThrows rethrows the JSONException
            // unchecked.
            final JSONObject json = new JSONObject(response.getMessage());
            final Bundle bundle = new Bundle();

            bundle.putSerializable("com.dortevik.intent.extra.PAYMENT", PaymentJsonParser.parsePayment(json, settings));
            response.bundle = bundle;
        }

        return response;
    }
}
