/*
 * Changes an existing bill payment. perform sends the payment id together with the account,
 * amount, delivery option and schedule from the final fields as the updatebillpayment request,
 * then returns the wrapped response. A successful update marks the app listener's profile data as
 * stale so it is reloaded. onResultReady reports a qualifying action to the rating session when
 * there is one. Optional parts are sent only when set, and next_only=true is added only when
 * nextOnly is true.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import billpay.payment.Account;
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

public class UpdateBillPaymentTask extends SamiCall<BaseResponse> {
    public final FrequencyOption frequency;
    public final Date startDate;
    public final String amount;
    public final Date endDate;
    /**
     * When false, the next_only key is left out entirely rather than sent as false.
     */
    public final boolean nextOnly;

    public final String memo;

    public final Account account;

    /**
     * Identifies the payment to change, and is sent as billpayment_id.
     */
    public final String billPaymentId;

    public final BucketEntry deliveryOption;

    /**
     * Sent as recurring_count only when not null.
     */
    public final String recurringCount;

    public UpdateBillPaymentTask(String billPaymentId, Account account, String amount, BucketEntry deliveryOption, Date startDate, FrequencyOption frequency, String recurringCount, Date endDate, String memo, boolean nextOnly) {
        super(101);
        this.timeout = 102;
        this.billPaymentId = billPaymentId;
        this.account = account;
        this.amount = amount;
        this.deliveryOption = deliveryOption;
        this.startDate = startDate;
        this.frequency = frequency;
        this.recurringCount = recurringCount;
        this.endDate = endDate;
        this.memo = memo;
        this.nextOnly = nextOnly;
    }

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
        String billPaymentId = this.billPaymentId;
        String accountNumber = account.getAccountNumber();
        String amountValue = amount;
        String deliveryOptionId = deliveryOption.key;
        // deliveryOption and frequency are dereferenced without checks, so both must be set.
        // recurringCount, endDate and memo may be null.
        String deliveryOptionFee = deliveryOption.formatTotal();
        String isoDate = DateFormats.formatIso(startDate);
        NamedItem frequencyItem = frequency;
        boolean hasMemo = true;
        boolean hasCount = recurringCount != null;
        String count = recurringCount;
        boolean hasEndDate = endDate != null;
        // Together with the initial value, this makes hasMemo equal to memo != null.
        if (memo == null) {
            hasMemo = false;
        }
        String memoValue = memo;
        boolean onlyNext = nextOnly;
        buildRequestParams = AppGlobals.buildCommonParams();
        buildRequestParams.put("olddid", AppGlobals.config.getDeviceId());
        buildRequestParams.put("osversion", AppGlobals.config.getOsVersion());
        buildRequestParams.put("session", AppGlobals.config.session.text);
        // Profile request parameters override any base key they share, and the payment fields put
        // afterwards override those.
        buildRequestParams.putAll(profileRequest.config.getParams());
        buildRequestParams.put("billpayment_id", billPaymentId);
        buildRequestParams.put("accountnumber", accountNumber);
        buildRequestParams.put("amount", amountValue);
        buildRequestParams.put("recurring_start_date", isoDate);
        buildRequestParams.put("deliveryoption_id", deliveryOptionId);
        buildRequestParams.put("deliveryoption_fee", deliveryOptionFee);
        buildRequestParams.put("recurring_frequency", frequencyItem.itemId.value);
        if (hasCount) {
            buildRequestParams.put("recurring_count", count);
        }
        // For example, a null recurringCount with an endDate set sends recurring_end_date in ISO
        // form and no recurring_count.
        if (hasEndDate) {
            buildRequestParams.put("recurring_end_date", DateFormats.formatIso(endDate));
        }
        if (hasMemo) {
            buildRequestParams.put("memo", memoValue);
        }
        if (onlyNext) {
            buildRequestParams.put("next_only", "true");
        }
        BaseResponse baseResponse = new BaseResponse(ApiClient.sendJsonRequest("updatebillpayment", buildRequestParams), true);
        // Only a successful update flags the profile stale.
        if (baseResponse.isSuccess()) {
            App.instance.getListener().profile.stale = true;
        }
        return baseResponse;
    }
}
