/*
 * Fetches calendar cutoff dates and ACH transaction limits for a payee from the
 * ralrovel_calendar_info endpoint. The payee's memo and routingNumber fields are sent as payee_id
 * and payee_type, and the session parameter is dropped when the stored session is not valid. On
 * success the calendarInfo and limitInfo objects of the JSON body are parsed into an AccountRef.
 * The AccountRef is returned in a ValueResponse and saved as the defaults of the app listener's
 * tip state.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.payments.model.payment.AccountRef;
import app.payments.model.payment.Bill;
import api.response.BaseResponse;
import api.response.ValueResponse;
import bank.payments.network.AchTransactionLimits;
import bank.payments.network.DateBounds;
import app.json.parsers.ResponseParser;
import app.net.api.ApiClient;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import d.y.AppUtils;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class RalrovelCalendarInfoRequest extends SamiCall
{
    public final Bill payee;

    public RalrovelCalendarInfoRequest(final Bill payee)
    {
        super(9);
        timeout = 104;
        this.payee = payee;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig config)
    {
        // create request with common request params
        final PaymentRequest request = new PaymentRequest(config);
        final Bill payee = this.payee;

        // build common parameters
        final Map<String, String> params = AppGlobals.buildRequestParams(request);
        params.put("payee_id", payee.memo);
        params.put("payee_type", payee.routingNumber);
        // Without a valid session the call goes out with no session key at all, rather than
        // carrying the invalid value.
        if (!AppGlobals.config.session.isValid())
        {
            params.remove("session");
        }

        // execute call
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("ralrovel_calendar_info", params), true);
        // Stays null on failure, so the ValueResponse has no value and the stored defaults are
        // left untouched.
        AccountRef result = null;

        if (response.isSuccess())
        {
            // parse calendar and limits
            DateBounds info = AppUtils.parseCutoffDates(new JSONObject(response.getMessage()).getJSONObject("calendarInfo"));
            AchTransactionLimits limits = ResponseParser.parseAchLimits(new JSONObject(response.getMessage()).getJSONObject("limitInfo"));

            result = new AccountRef(info, limits);
        }
        ValueResponse<AccountRef> valueResponse = new ValueResponse<>(response, result);

        // Defaults are replaced only after a successful parse, so a failed call never overwrites
        // earlier values with null.
        if (valueResponse.isSuccess())
        {
            // store config
            App.instance.getListener().tip.value.defaults = valueResponse.value;
        }
        return valueResponse;
    }
}
