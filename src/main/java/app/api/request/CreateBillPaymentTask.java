/*
 * Creates a bill payment on the server. perform gathers the account, payee, amount, delivery
 * option and schedule from the final fields and sends them through ApiClient as the
 * createbillpayment request, then returns the wrapped response. A successful call marks the app
 * listener's profile data as stale so that it is reloaded. onResultReady then reports a qualifying
 * action to the rating session, if there is one. Optional schedule parts are sent only when set: a
 * null recurringCount, endDate or memo leaves its key out of the request.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import billpay.payment.Account;
import billpay.payment.Payee;
import bank.payments.network.BucketEntry;
import api.response.BaseResponse;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.NamedItem;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ProfileRequest;
import app.service.request.config.RequestConfig;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import text.format.DateFormats;

public class CreateBillPaymentTask extends SamiCall<BaseResponse> {

    public final FrequencyOption frequency;
    public final Date startDate;
    public final String amount;
    public final Date endDate;
    public final String memo;

    public final Account account;

    public final Payee payee;

    public final BucketEntry deliveryOption;

    /**
     * Sent as recurring_count only when not null, and passed through as text without any checks.
     */
    public final String recurringCount;

    public CreateBillPaymentTask(Account account, Payee payee, String amount, BucketEntry deliveryOption, Date startDate, FrequencyOption frequency, String recurringCount, Date endDate, String memo) {
        super(100);
        this.timeout = 102;
        this.account = account;
        this.payee = payee;
        this.amount = amount;
        this.deliveryOption = deliveryOption;
        this.frequency = frequency;
        this.recurringCount = recurringCount;
        this.endDate = endDate;
        this.startDate = startDate;
        this.memo = memo;
    }

    /**
     * The response is not inspected, so a failed request reports the action too. A session that is
     * not a RatingEventHandler throws ClassCastException on the cast.
     */
    @Override
    public void onResultReady(BaseResponse baseResponse) {
        RatingEventSink session = App.instance.getSession();
        if (session != null) {
            ((RatingEventHandler) session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        Map<String, String> buildRequestParams;
        BaseRequest profileRequest = new ProfileRequest(config);
        String accountNumber = account.getAccountNumber();
        String payeeId = payee.getPayeeId();
        String amountValue = amount;
        // deliveryOption and frequency are dereferenced here without checks, so both must be set.
        // Only recurringCount, endDate and memo are tested for null.
        String deliveryOptionId = deliveryOption.key;
        String deliveryOptionFee = deliveryOption.formatTotal();
        String isoDate = DateFormats.formatIso(startDate);
        NamedItem frequencyItem = frequency;
        boolean hasMemo = true;
        boolean hasCount = recurringCount != null;
        String count = recurringCount;
        boolean hasEndDate = endDate != null;
        if (memo == null) {
            hasMemo = false;
        }
        String memoValue = memo;
        buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        // The profile request's parameters are copied after olddid, osversion and session, so any
        // key they share overrides those values. The payment fields put afterwards override them
        // in turn.
        buildRequestParams.putAll(profileRequest.config.getParams());
        buildRequestParams.put("accountnumber", accountNumber);
        buildRequestParams.put("payee_id", payeeId);
        buildRequestParams.put("amount", amountValue);
        buildRequestParams.put("deliveryoption_id", deliveryOptionId);
        buildRequestParams.put("deliveryoption_fee", deliveryOptionFee);
        buildRequestParams.put("recurring_start_date", isoDate);
        buildRequestParams.put("recurring_frequency", frequencyItem.itemId.value);
        // For example, recurringCount "12" with a null endDate sends recurring_count=12 and no
        // recurring_end_date.
        if (hasCount) {
            buildRequestParams.put("recurring_count", count);
        }
        if (hasEndDate) {
            buildRequestParams.put("recurring_end_date", DateFormats.formatIso(endDate));
        }
        if (hasMemo) {
            buildRequestParams.put("memo", memoValue);
        }
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("createbillpayment", buildRequestParams), true);
        // Only a successful response flags the profile stale; a failure leaves cached profile data
        // as it is.
        if (baseResponse.isSuccess()) {
            App.instance.getListener().profile.stale = true;
        }
        return baseResponse;
    }
}
