/*
 * Submits a new loan transfer, built from a scheduled payment, to the loan_transfer_create
 * endpoint. perform puts the shared session parameters and the two account numbers into the map.
 * It adds each optional field only when its source is non-null, so those keys are absent rather
 * than null. On success the listener's settings data is flagged stale.
 */
package app.api.request;

import com.dortevik.App;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import account.data.ScheduledPayment;
import account.data.PaymentSchedule;
import api.response.BaseResponse;
import bank.payments.schedule.TerminateCondition;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.UserRequest;
import app.service.request.config.RequestConfig;
import text.format.DateFormats;
import java.util.Date;
import java.util.Map;

/**
 * CreateLoanTransfer is used to create a loan transfer
 */
public final class CreateLoanTransfer extends SamiCall<BaseResponse> {
    public final ScheduledPayment loanTransfer;

    public CreateLoanTransfer(ScheduledPayment loanTransfer) {
        super(2);
        this.timeout = 102;
        this.loanTransfer = loanTransfer;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new UserRequest(config);

        final ScheduledPayment loanTransfer = this.loanTransfer;

        Map<String, String> map = AppGlobals.buildCommonParams();
        map.put("olddid", AppGlobals.config.getAndroidId());
        map.put("osversion", AppGlobals.config.getOsVersion());
        map.put("session", AppGlobals.config.session.text);
        map.putAll(request.config.getParams());

        // Both account and secondaryAccount must be non-null; nothing guards these two reads.
        map.put("from_account_id", loanTransfer.account.accountNumber);
        map.put("to_account_id", loanTransfer.secondaryAccount.accountNumber);

        // minimumAmount is sent as amount and maximumAmount as percentage; either, both or neither
        // may be present.
        if (loanTransfer.minimumAmount != null)
            map.put("amount", loanTransfer.minimumAmount.toString());

        if (loanTransfer.maximumAmount != null)
            map.put("percentage", loanTransfer.maximumAmount.toString());

        if (loanTransfer.nextDate != null)
            map.put("start_date", DateFormats.formatIso(loanTransfer.nextDate));

        if (loanTransfer.payee != null)
            map.put("type", loanTransfer.payee.type.toString());

        // A schedule must carry a frequency, because frequency_option is read whenever the
        // schedule is set.
        if (loanTransfer.schedule != null)
            map.put("frequency_option", loanTransfer.schedule.frequency.itemId.value);

        if (loanTransfer.schedule != null) {
            final TerminateCondition terminateCondition = loanTransfer.schedule.terminateCondition;

            // A schedule without a terminateCondition sends frequency_option only. An ordinal
            // other than 1 or 2 adds no recurrence keys at all.
            if (terminateCondition != null) {
                // ordinal 1 ends after a number of instances, ordinal 2 on an end date
                final int ordinal = terminateCondition.condition.ordinal();
                if (ordinal == 1) {
                    map.put("recurrence_option", PaymentSchedule.EndCondition.until_intances.toString());
                    // The count goes out through toString; for example, a condition value of 12 is
                    // sent as recurrence_count "12".
                    map.put("recurrence_count", loanTransfer.schedule.terminateCondition.value.toString());
                } else if (ordinal == 2) {
                    map.put("recurrence_option", PaymentSchedule.EndCondition.until_date.toString());
                    // For ordinal 2 the value must be a Date, or the cast throws
                    // ClassCastException.
                    map.put("end_date", DateFormats.formatIso((Date) loanTransfer.schedule.terminateCondition.value));
                }
            }
        }

        // The description key is left out when there is no note.
        if(loanTransfer.note != null) {
            map.put("description", loanTransfer.note);
        }


        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("loan_transfer_create", map), true);

        if (response.isSuccess()) {
            App.instance.getListener().settings.stale = true;
        }

        return response;
    }
}
