package app.api.request;

import app.rating.RatingEventSink;
import app.banking.feature.rating.RatingEventTracker;
import app.rating.model.RatingEvent;
import app.banking.net.call.ServiceCall;
import app.banking.service.ServiceContext;
import app.banking.service.api.ApiRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.banking.service.http.ServiceClient;
import app.banking.service.model.billpay.ScheduledPayment;
import api.response.BaseResponse;
import app.banking.service.model.schedule.Recurrence;
import bank.payments.schedule.TerminateCondition;
import app.banking.util.format.AmountFormats;
import text.format.DateFormats;

import com.dortevik.App;

import d.y.v;

import java.util.Date;
import java.util.Map;

/**
 * Sends one scheduled bill payment. On success the cached bill payment list is flagged stale.
 */
public class SchedulePaymentRequest extends ServiceCall<BaseResponse> {
    public final ScheduledPayment schedule;

    public SchedulePaymentRequest(ScheduledPayment schedule) {
        super(3);
        this.schedule = schedule;
        this.category = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        ApiRequest request = new PayeeRequest(config);
        ScheduledPayment schedule = this.schedule;
        Map<String, String> params = ServiceContext.newParams();
        params.put("olddid", ServiceContext.client.getOldDeviceId());
        params.put("osversion", ServiceContext.client.getOsVersion());
        params.put("session", ServiceContext.client.session.token);
        params.putAll(request.config.getParams());
        params.put("template_id", schedule.template.id);
        params.put("accountnumber", schedule.account.getAccountNumber());
        params.put("amount", AmountFormats.formatPlain(schedule.amount));
        // With no recurrence, no frequency or terminate parameters are sent.
        Recurrence recurrence = schedule.recurrence;
        if (recurrence != null) {
            TerminateCondition condition = recurrence.terminateCondition;
            // A condition with a null value sends only terminatecondition, with no limit
            // parameter.
            if (condition != null) {
                params.put("terminatecondition", v.a(condition.type));
                if (condition.type == TerminateCondition.Type.END_DATE && condition.value != null) {
                    // For END_DATE the value must be a Date, or the cast throws
                    // ClassCastException.
                    params.put("untilbutnotafterdate", DateFormats.formatShort((Date) condition.value));
                } else if (condition.type == TerminateCondition.Type.NUMBER) {
                    if (condition.value != null) {
                        // For NUMBER the value is sent in its String.valueOf form, e.g. 12 becomes
                        // "12".
                        params.put("untiltotalpayments", String.valueOf(condition.value));
                    }
                }
            }
            params.put("frequency", schedule.recurrence.frequency.option.id);
        }
        // The start date uses format while the end date uses formatShort, so the two are written
        // differently.
        params.put("startingdate", DateFormats.format(schedule.startDate));
        params.put("nonbusinessdayoption", schedule.nonBusinessDayOption.getId().value);
        params.put("memo", schedule.memo);
        BaseResponse response = new BaseResponse(ServiceClient.call("ppschedulebillpayment", params), true);
        // The stale flag is set only when the server accepted the schedule.
        if (response.wasSuccess()) {
            App.instance.getListener().billPayments.stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse result) {
        // Runs for every result. Only a null session skips the rating event, and the session must
        // implement RatingEventTracker or the cast throws.
        RatingEventSink session = App.instance.getSession();
        if (session != null) {
            ((RatingEventTracker) session).handleEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }
}
