/*
 * Updates a bill payment through "updatebillpayment". It sends the payment's id, account, amount,
 * recurrence fields and memo, plus the nextOnly flag and recurringParams given to the constructor.
 * A successful update marks the listener's preferences data stale. onResultReady then reports a
 * qualifying action to the session's rating handler whatever the outcome.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.bank.core.model.billpay.Payment;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.rating.model.RatingEvent;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import api.response.BaseResponse;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.Date;
import java.util.Map;

public class UpdateBillPaymentRequest extends SamiCall<BaseResponse> {

    /**
     * Sent as next_only in text form, "true" or "false".
     */
    public final boolean nextOnly;
    /**
     * Passed through as recurring_params exactly as given.
     */
    public final String recurringParams;
    public final Payment billPayment;

    public UpdateBillPaymentRequest(boolean nextOnly, String recurringParams, Payment billPayment) {
        super(9);
        timeout = 102;
        this.nextOnly = nextOnly;
        this.recurringParams = recurringParams;
        this.billPayment = billPayment;

    }

    @Override
    public void onResultReady(BaseResponse response) {
        RatingEventSink handler = App.instance.getSession();
        if (handler != null) {
            RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) handler).handleEvent(event);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeIdsRequest(config);
        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getDeviceId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());
        map.put("billpayment_id", billPayment.paymentId);
        map.put("accountnumber", billPayment.accountNumber);
        // The amount is formatted by MoneyFormats, while recurring_count takes the
        // numberOfPayments value as it stands.
        map.put("amount", MoneyFormats.formatAmount(billPayment.amount));
        map.put("recurring_frequency", billPayment.frequency);
        map.put("memo", billPayment.memo);
        map.put("recurring_count", billPayment.numberOfPayments);
        map.put("recurring_start_date", DateFormats.formatIso(billPayment.startDate));
        Date recurringEndDate = billPayment.endDate;
        // The end date is optional: with none, the recurring_end_date key is left out of the map
        // rather than sent empty.
        if (recurringEndDate != null) {
            map.put("recurring_end_date", DateFormats.formatIso(recurringEndDate));
        }
        map.put("next_only", String.valueOf(nextOnly));
        map.put("recurring_params", recurringParams);
        // impl is a fixed value sent with every update, the same value the payee update sends.
        map.put("impl", "FULLBILLPAY_IPAY");
        BaseResponse response = new BaseResponse(ApiClient.execute("updatebillpayment", map), true);
        if (response.isSuccess()) {
            App.instance.getListener().preferences.stale = true;
        }
        return response;

    }
}
