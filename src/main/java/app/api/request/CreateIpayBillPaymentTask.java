/*
 * Sends a new bill payment, built from a Payment, a delivery option and recurrence parameters, to
 * the createbillpayment endpoint, and flags the cached preferences for reload on success. perform
 * builds the parameters in layers: common values, then device and session, then the request
 * config, then the payment fields. Because each later put replaces an earlier key of the same
 * name, the payment fields win over any config key they share. Once the result is ready,
 * onResultReady reports a qualifying action to the rating session.
 */
package app.api.request;

import com.dortevik.App;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.BaseRequest;
import app.request.PayeeIdsRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

import bank.payments.network.BucketEntry;
import app.bank.core.model.billpay.Payment;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.Map;

/**
 * Performs a request to add a new bill payment.
 */
public class CreateIpayBillPaymentTask extends SamiCall<BaseResponse> {

    // *********************************************************************************************
    // CTOR
    // *********************************************************************************************

    public CreateIpayBillPaymentTask(final BucketEntry deliveryOption,
            final String recurringParams, final Payment payment) {
        super(8);

        this.timeout = 102;
        this.deliveryOption = deliveryOption;
        this.recurringParams = recurringParams;
        this.payment = payment;
    }

    // *********************************************************************************************
    // MEMBERS
    // *********************************************************************************************

    public final BucketEntry deliveryOption;
    /**
     * Sent as is under recurring_params.
     */
    public final String recurringParams;
    public final Payment payment;

    // *********************************************************************************************
    // API REQUEST
    // *********************************************************************************************

    @Override
    public void onResultReady(BaseResponse response) {
        // notify that a qualifying action has occurred
        RatingEventSink session = App.instance.getSession();
        // With no session the event is skipped. The response itself is not examined, so the event
        // is sent whatever the outcome.
        if (session != null)
            ((RatingEventHandler) session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse perform(final RequestConfig requestConfig) {

        // Supplies the config whose parameters are merged in below.
        final BaseRequest request = new PayeeIdsRequest(requestConfig);

        final BucketEntry deliveryOption = this.deliveryOption;
        final String recurringParams = this.recurringParams;
        final Payment payment = this.payment;

        final Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session",
                AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("accountnumber", payment.accountNumber);
        params.put("payee_id", payment.payeeId);
        // The amount goes through the shared currency formatter and the dates through ISO
        // formatting before being sent.
        params.put("amount", MoneyFormats.formatCurrency(payment.amount));
        params.put("recurring_start_date",
                DateFormats.formatIso(payment.startDate));
        params.put("memo", payment.memo);
        params.put("deliveryoption_id", deliveryOption.key);
        // The option's formatted total is sent as the fee, next to its key.
        params.put("deliveryoption_fee", deliveryOption.formatTotal());
        params.put("recurring_frequency", payment.frequency);
        params.put("recurring_count", payment.numberOfPayments);
        // Without an end date, the recurring_end_date key is left out entirely rather than sent
        // empty.
        if (payment.endDate != null)
            params.put("recurring_end_date",
                    DateFormats.formatIso(payment.endDate));
        params.put("recurring_params", recurringParams);
        params.put("impl", "FULLBILLPAY_IPAY");

        final BaseResponse httpResponse = new BaseResponse(
                ApiClient.sendJsonRequest("createbillpayment", params), true);

        // A failed call leaves the stale flag untouched, so the cached data is kept.
        if (httpResponse.isSuccess()) {
            // Force refresh the PAY state
            App.instance.getListener().preferences.stale = true;
        }

        return httpResponse;
    }
}
