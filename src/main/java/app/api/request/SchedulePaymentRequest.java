/*
 * Schedules a bill payment through the ppschedulebillpayment endpoint. It sends the payee
 * template, the funding account number, the formatted amount, the start date, the non-business-day
 * option and the memo, plus frequency and termination details when the payment recurs. On success
 * the listener's menu is marked stale. After each result, onResultReady reports a rating event to
 * the app session when one exists.
 */
package app.api.request;

import app.rating.RatingEventSink;
import app.rating.RatingEventHandler;
import app.rating.model.RatingEvent;
import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.net.api.ApiClient;
import app.payments.Payment;
import api.response.BaseResponse;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import text.format.MoneyFormats;
import text.format.DateFormats;

import com.dortevik.App;

import d.y.AppUtils;

import java.util.Date;
import java.util.Map;

public class SchedulePaymentRequest extends SamiCall<BaseResponse> {
    public final Payment schedule;

    public SchedulePaymentRequest(Payment schedule) {
        super(3);
        this.schedule = schedule;
        this.timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeRequest(config);
        Payment schedule = this.schedule;
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getAndroidId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("template_id", schedule.payee.payeeTemplateId);
        params.put("accountnumber", schedule.bankAccount.getAccountNumber());
        // The amount is converted to text by MoneyFormats.formatCurrency before sending.
        params.put("amount", MoneyFormats.formatCurrency(schedule.amount));
        FrequencySchedule recurrence = schedule.schedule;
        // A null schedule means a one-time payment, so neither terminatecondition nor frequency is
        // sent.
        if (recurrence != null) {
            TerminateCondition condition = recurrence.terminateCondition;
            if (condition != null) {
                params.put("terminatecondition", AppUtils.terminateOptionName(condition.condition));
                // END_DATE with a value adds untilbutnotafterdate. END_DATE without a value sends
                // only the condition name.
                if (condition.condition == TerminateCondition.TerminateOption.END_DATE && condition.value != null) {
                    params.put("untilbutnotafterdate", DateFormats.formatIso((Date) condition.value));
                } else if (condition.condition == TerminateCondition.TerminateOption.NUMBER) {
                    if (condition.value != null) {
                        params.put("untiltotalpayments", String.valueOf(condition.value));
                    }
                }
            }
            // frequency is sent for every recurring payment, with or without a terminate
            // condition.
            params.put("frequency", recurrence.frequency.itemId.value);
        }
        // The start date is written from the Calendar and the end date from the Date, both in ISO
        // form.
        params.put("startingdate", DateFormats.formatCalendar(schedule.nextDate));
        params.put("nonbusinessdayoption", schedule.nonBusinessDayOption.getId().value);
        // memo is put as is, and may be null.
        params.put("memo", schedule.memo);
        BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("ppschedulebillpayment", params), true);
        if (response.isSuccess()) {
            // Marked stale only after a successful schedule; a failure leaves it untouched.
            App.instance.getListener().menu.stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse result) {
        // Runs for every result. Only a null session skips the rating event, and the session must
        // be a RatingEventHandler or the cast throws.
        RatingEventSink session = App.instance.getSession();
        if (session != null) {
            ((RatingEventHandler) session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }
}
